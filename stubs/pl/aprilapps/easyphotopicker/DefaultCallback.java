/*
 * Part of the small EasyImage replacement (pl.aprilapps.easyphotopicker): told of the picked
 * image, or of the error that kept it from arriving.
 */
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }
}
