package com.rensara.sky.model;

import java.util.List;

/**
 * A category of the server's photo library with its pictures.
 */
public class PickPhotoModel {

    public String name;
    public List<BannersBean> banners;

    public static class BannersBean {
        public String imageUrl;
    }
}
