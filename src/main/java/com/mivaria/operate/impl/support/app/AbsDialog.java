/*
 * A base dialog whose theme and layout come from a Builder. The theme is applied in the
 * constructor, and setContentView runs in onCreate before initData and then initView.
 */
package com.mivaria.operate.impl.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog whose layout and theme come from its Builder.
 */
public abstract class AbsDialog extends Dialog {

    private final Builder builder;

    public AbsDialog(Activity activity, Builder builder) {
        super(activity, builder.theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only from here on, so setOnClick works in initView or later; for an id not
        // in the layout, findViewById returns null.
        setContentView(builder.layout);
        initData();
        initView();
    }

    public abstract void initData();

    public abstract void initView();

    public void setOnClick(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    public static class Builder {
        private int layout;
        private int theme;

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * 0 is the default theme.
         */
        public Builder theme(int theme) {
            // Passed to Dialog's constructor as is.
            this.theme = theme;
            return this;
        }
    }
}
