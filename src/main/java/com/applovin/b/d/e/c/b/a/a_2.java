package com.applovin.b.d.e.c.b.a;

import android.graphics.Color;
import android.text.SpannedString;

import com.applovin.ui.list.c;
import com.applovin.mediation.debugger.detail.b;

public class a_2
        extends c {

    final b.b_2 f;
    final String g;

    final int h;
    final int i;
    final boolean j;

    /**
     * Copies the builder's values, so changing the builder afterwards does not alter this item.
     */
    private a_2(a_3 builder) {
        super(builder.g);

        f = builder.a;

        b = builder.b;
        c_3 = builder.c_3;
        g = builder.d;

        d_3 = builder.e;
        e = builder.f;
        h = builder.h;
        i = builder.i;
        j = builder.j;
    }

    public static a_3 a(b.b_2 adType) {
        return new a_3(adType);
    }

    @Override
    public boolean b() {
        return j;
    }

    @Override
    public int k() {
        return h;
    }

    @Override
    public int l() {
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
                "text=" + b +
                ", detailText=" + c_3 +
                '}';
    }

    public static class a_3 {
        SpannedString b;
        SpannedString c_3;
        c.a_2 g;
        String d;

        boolean j;
        b.b_2 a;

        /**
         * Both colors default to black; only f has a setter here, and it becomes the item's e.
         */
        int e = Color.BLACK;
        int f = Color.BLACK;
        /**
         * Sizes h and i stay 0 unless b(int) or c(int) is called.
         */
        int h;
        int i;

        /**
         * Rows default to the DETAIL type and disabled, so b() is false until a(true).
         */
        public a_3(b.b_2 adType) {
            this.a = adType;
            this.g = c.a_2.DETAIL;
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

        public a_3 a(c.a_2 type) {
            this.g = type;
            return this;
        }

        public a_3 a(String title) {
            this.b = new SpannedString(title);
            return this;
        }

        public a_3 a(boolean isEnabled) {
            this.j = isEnabled;
            return this;
        }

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

        /**
         * This text is what n() returns.
         */
        public a_3 c(String name) {
            this.d = name;
            return this;
        }
    }
}
