/*
 * Share content holding one MediaFile. It is valid when that file has a non-empty uri or path, and
 * the title is not checked.
 */
package app.share.content;

public class FileContent extends ShareContent {
    public MediaFile file;

    public FileContent(String path, String uri){
        this.file = new MediaFile(uri, path);
    }

    public FileContent(){}

    @Override
    public boolean isValid() {
        return this.file != null && this.file.isValid();
    }

    public MediaFile getFile() {
        return file;
    }

    public void setFile(MediaFile file) {
        this.file = file;
    }
}
