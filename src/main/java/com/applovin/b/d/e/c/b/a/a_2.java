/*
 * Holds the data for one row of a detail list, built through the nested builder a_3. The private
 * constructor copies the builder's values into the inherited title, detail text and text colors
 * and into its own fields. The overrides then return the stored selectable flag, accessory
 * resource and accessory color. m() and n() expose the stored b.b_2 value and string to the code
 * that handles a tapped row.
 */
package com.applovin.b.d.e.c.b.a;

import android.graphics.Color;
import android.text.SpannedString;

import com.applovin.ui.list.ListItemViewModel;
import com.applovin.b.d.e.c.b.b;

public class a_2
        extends ListItemViewModel {

    final b.b_2 f;
    final String g;

    final int h;
    final int i;
    final boolean j;

    /**
     * Each builder value is copied once and the builder itself is not kept, so setter calls made
     * on it later do not change this model.
     */
    private a_2(a_3 builder) {
        super(builder.g);

        f = builder.a;

        title = builder.b;
        detailText = builder.c_3;
        g = builder.d;

        textColor = builder.e;
        detailTextColor = builder.f;
        h = builder.h;
        i = builder.i;
        j = builder.j;
    }

    /**
     * Starts a builder whose row type is DETAIL and which is not selectable until a(true) is
     * called.
     */
    public static a_3 a(b.b_2 adType) {
        return new a_3(adType);
    }

    @Override
    public boolean isSelectable() {
        return j;
    }

    @Override
    public int getAccessoryResource() {
        return h;
    }

    @Override
    public int getAccessoryColor() {
        return i;
    }

    public b.b_2 m() {
        return f;
    }

    public String n() {
        return g;
    }

    @Override
    public String toString() {
        return "NetworkDetailListItemViewModel{" +
                "text=" + title +
                ", detailText=" + detailText +
                '}';
    }

    public static class a_3 {
        SpannedString b;
        SpannedString c_3;
        ListItemViewModel.ViewType g;
        String d;

        boolean j;
        b.b_2 a;

        /**
         * Text and detail colors start as black, and h and i start at 0, which
         * getAccessoryResource and getAccessoryColor then return.
         */
        int e = Color.BLACK;
        int f = Color.BLACK;
        int h;
        int i;

        public a_3(b.b_2 adType) {
            this.a = adType;
            this.g = ListItemViewModel.ViewType.DETAIL;
            this.j = false;
        }

        public a_3 a(int detailColor) {
            this.f = detailColor;
            return this;
        }

        public a_3 a(SpannedString text) {
            this.c_3 = text;
            return this;
        }

        public a_3 a(ListItemViewModel.ViewType type) {
            this.g = type;
            return this;
        }

        /**
         * The overload is chosen by argument type: a String passed here becomes the title, while
         * one passed to b(String) becomes the detail text.
         */
        public a_3 a(String title) {
            this.b = new SpannedString(title);
            return this;
        }

        public a_3 a(boolean isEnabled) {
            this.j = isEnabled;
            return this;
        }

        /**
         * Can be called more than once, and each call makes a separate model from the builder's
         * current values.
         */
        public a_2 a() {
            return new a_2(this);
        }

        public a_3 b(int size) {
            this.h = size;
            return this;
        }

        public a_3 b(String detailText) {
            return a(new SpannedString(detailText));
        }

        public a_3 c(int size) {
            this.i = size;
            return this;
        }

        public a_3 c(String name) {
            this.d = name;
            return this;
        }
    }
}
