/*
 * Serializable Gson holder mapping the image_file_path key to a path field.
 */
package com.prinevel.offers.ui;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfferImage implements Serializable{

    @SerializedName("image_file_path")
    private String imagePath;

}
