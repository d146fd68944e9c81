/*
 * FileProvider subclass that exposes files under its own provider class.
 */
package cn.quavatro.core;

import androidx.core.content.FileProvider;

public class CoreFileProvider extends FileProvider {
}
