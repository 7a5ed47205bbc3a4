package com.sc.lk.education.model.http.response;

/** The file server's answer to an upload: where the file is stored. */
public class ResponseUpload {
    private String filename;

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString() {
        return "ResponseUpload{filename='" + filename + "'}";
    }
}
