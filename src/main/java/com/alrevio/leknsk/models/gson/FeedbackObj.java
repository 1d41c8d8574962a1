/*
 * Gson turns this request body into JSON under the keys given in the annotations. The fields are
 * filled through setters, and photos are added in place to the list returned by getFiles.
 * Serializable lets it be passed as an Intent extra, as ErrorSendService.launch does.
 */
package com.alrevio.leknsk.models.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The body of a feedback request: a user's message (types 0-2) or an error report (types 3, 4). */
public class FeedbackObj implements Serializable {

    @SerializedName("type_id")
    @Expose
    private int type_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("pharmacy_id")
    @Expose
    private String pharmacy_id;
    @SerializedName("pharmacy_name")
    @Expose
    private String pharmacy_name;
    @SerializedName("files")
    @Expose
    private List<FeedbackFile> files = new ArrayList<FeedbackFile>();

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPharmacy_id(String pharmacy_id) {
        this.pharmacy_id = pharmacy_id;
    }

    public void setPharmacy_name(String pharmacy_name) {
        this.pharmacy_name = pharmacy_name;
    }

    public List<FeedbackFile> getFiles() {
        return files;
    }
}
