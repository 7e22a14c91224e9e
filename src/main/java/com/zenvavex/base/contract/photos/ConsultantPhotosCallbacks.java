package com.zenvavex.base.contract.photos;

/** What a consultant's photo header may ask: the photos of a user. */
public interface ConsultantPhotosCallbacks {
    void loadPhotos(String token, String uid);
}
