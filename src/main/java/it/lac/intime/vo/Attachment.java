package it.lac.intime.vo;

/**
 * Allegato di una sosta (foto o firma), inviato al server con il contenuto in Base64.
 */
public class Attachment {
    private String fileName;
    private String contentType;
    private String fileBase64;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileBase64(String fileBase64) {
        this.fileBase64 = fileBase64;
    }
}
