/*
 * Extends AdListener with showAdWith, which receives an ad id, a count and its AdHandle.
 */
package app.ad;

public interface AdRewardListener extends AdListener {

    boolean showAdWith(int id, int count, AdHandle handle);
}
