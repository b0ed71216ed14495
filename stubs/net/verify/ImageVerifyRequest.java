package net.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for the verification SDK's image code request (see VerifyRequest): the reply's
 * data.image is the picture, base64.
 */
public class ImageVerifyRequest extends VerifyRequest<Bitmap> {
    private int width;
    private int height;

    private ImageVerifyRequest(Context context) {
        super(context, "api/v4/imageverify");
    }

    @Override
    public Bitmap parseResult(long utcTime) {
        JSONObject data = post(utcTime, "width", width, "height", height);
        if (data == null) {
            return null;
        }
        byte[] image = Base64.decode(data.optString("image"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageVerifyRequest build(Context context) {
            ImageVerifyRequest request = new ImageVerifyRequest(context);
            request.width = width;
            request.height = height;
            return request;
        }
    }
}
