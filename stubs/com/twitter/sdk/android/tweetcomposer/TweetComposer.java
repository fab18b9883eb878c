/*
 * When the Twitter app is missing, this stub opens the system chooser, whereas Twitter Kit's
 * composer falls back to its Tweet Web Intent page in a browser.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

/**
 * Stand-in for Twitter's tweet composer (not served): the Builder sends the text, link and image
 * as ACTION_SEND, to the Twitter app when it is installed, else through the system chooser.
 */
public class TweetComposer {
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context context;
        private String text = "";
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : (text + " " + url).trim());
            if (image != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                intent.setPackage(TWITTER_PACKAGE);
                context.startActivity(intent);
            } catch (Exception e) {
                context.startActivity(Intent.createChooser(intent, null));
            }
        }
    }
}
