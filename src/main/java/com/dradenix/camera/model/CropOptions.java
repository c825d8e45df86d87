/*
 * Holds crop settings that travel between components as a Parcelable. Instances come only from the
 * Builder or from a Parcel, since the no-arg constructor is private. build turns on needCrop when
 * either the aspect pair or the output pair is fully positive. writeToParcel and the Parcel
 * constructor use the same five-int order, so a change to one must be mirrored in the other.
 */
package com.dradenix.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CropOptions implements Parcelable {
    public static final Parcelable.Creator<CropOptions> CREATOR = new Parcelable.Creator<CropOptions>() {
        public CropOptions createFromParcel(Parcel in) {
            return new CropOptions(in);
        }

        public CropOptions[] newArray(int size) {
            return new CropOptions[size];
        }
    };

    private boolean needCrop = false;
    private int aspectX = 0;
    private int aspectY = 0;
    private int outputX = 0;
    private int outputY = 0;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public boolean isNeedCrop() {
        return needCrop;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public void setOutputX(int outputX) {
        this.outputX = outputX;
    }

    public void setOutputY(int outputY) {
        this.outputY = outputY;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The boolean is stored as 1 or 0 because it goes through writeInt; the reader treats only
        // 1 as true.
        out.writeInt(needCrop ? 1 : 0);
        out.writeInt(aspectX);
        out.writeInt(aspectY);
        out.writeInt(outputX);
        out.writeInt(outputY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private CropOptions() {

    }

    private CropOptions(Parcel in) {
        needCrop = in.readInt() == 1;
        aspectX = in.readInt();
        aspectY = in.readInt();
        outputX = in.readInt();
        outputY = in.readInt();
    }

    public static class Builder {
        /**
         * One instance per Builder: build returns this same object each time, so setter calls made
         * after build change what was already returned.
         */
        private CropOptions options = new CropOptions();

        public CropOptions build() {
            // Both values must be above zero: aspectX(1).aspectY(1) sets needCrop, but aspectX(1)
            // alone leaves it false; build never resets needCrop to false.
            if (options.getAspectX() > 0 && options.getAspectY() > 0) {
                options.setNeedCrop(true);
            }

            if (options.getOutputX() > 0 && options.getOutputY() > 0) {
                options.setNeedCrop(true);
            }

            return options;
        }

        public Builder aspectX(int aspectX) {
            options.setAspectX(aspectX);

            return this;
        }

        public Builder aspectY(int aspectY) {
            options.setAspectY(aspectY);

            return this;
        }

        public Builder outputX(int outputX) {
            options.setOutputX(outputX);

            return this;
        }

        public Builder outputY(int outputY) {
            options.setOutputY(outputY);

            return this;
        }
    }
}
