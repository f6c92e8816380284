// Stand-in for Magnet's native ad view binder: holds the view ids the caller names.
package com.magnetadservices.sdk;

public class MagnetNativeViewBinder {
    public static class Builder {
        /**
         * Every id is dropped and build never throws, so the binder holds none of the ids.
         */
        public Builder adIndicativeId(int id) { return this; }
        public Builder iconImageId(int id) { return this; }
        public Builder titleId(int id) { return this; }
        public Builder imageId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public MagnetNativeViewBinder build() throws BadImplementationException { return new MagnetNativeViewBinder(); }
    }
}
