package com.alnelin.view;

public final class R {

    public static final class attr {

        /**
         * highlight线条颜色
         * <p/>
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int lineColor = 0x7f010102;

        /**
         * <p>Must be one of the following constant values.</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>horizontal</code></td><td>0</td><td></td></tr>
         * <tr><td><code>vertical</code></td><td>1</td><td></td></tr>
         * </table>
         */
        public static final int orientation = 0x7f010150;

        /**
         * 填充背景颜色
         * <p/>
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int backgroundColor = 0x7f010151;

        /**
         * 文本颜色.
         * <p/>
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int textColor = 0x7f010152;

        /**
         * 文本大小.
         * <p/>
         * <p>This may be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>" or
         * a dimension, which is a floating point number followed by a unit of
         * measurement.  Available units are: px (pixels), dp (device-independent pixels),
         * sp (scaled pixels based on preferred font size), pt (points), in (inches), and
         * mm (millimeters).
         */
        public static final int textSize = 0x7f010153;

        /**
         * 高亮颜色
         * <p/>
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int highlightColor = 0x7f010154;

        /**
         * Marker颜色
         * <p/>
         * <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int markerColor = 0x7f010155;

        /**
         * 线的宽度
         * <p/>
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int lineWidth = 0x7f010156;

        /**
         * 小线的高度，如果是水平的，请设置宽度.
         * <p/>
         * <p>This may be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>" or
         * a dimension, which is a floating point number followed by a unit of
         * measurement.  Available units are: px (pixels), dp (device-independent pixels),
         * sp (scaled pixels based on preferred font size), pt (points), in (inches), and
         * mm (millimeters).
         */
        public static final int shortLine = 0x7f010157;

        /**
         * 长线的高度，如果是水平的，请设置宽度.
         * <p/>
         * <p>This may be a reference to another resource, in the form
         * "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or
         * "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>" or
         * a dimension, which is a floating point number followed by a unit of
         * measurement.  Available units are: px (pixels), dp (device-independent pixels),
         * sp (scaled pixels based on preferred font size), pt (points), in (inches), and
         * mm (millimeters).
         */
        public static final int longLine = 0x7f010158;

        /**
         * Marker的粗细
         * <p/>
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int highlightLineWidth = 0x7f010159;

        /**
         * 此属性是highlight_line_width的倍数设置marker_space的属性值.
         * <p/>
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int ratio = 0x7f01015a;

        /**
         * 每一条线出现的颜色次数
         */
        public static final int lines = 0x7f01015c;

        /**
         * 每条线之间的距离（以线的宽度作为单位）
         * <p/>
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int markerSpace = 0x7f01015b;

        /**
         * 开始高亮是第几条线
         * <p/>
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int startLineValue = 0x7f01015d;

        /**
         * 高亮行最大显示个数
         * <p/>
         * <p>Must be a floating point value, such as "<code>1.2</code>".
         */
        public static final int markerSize = 0x7f01015e;
    }

    public static final class id {

        /**
         * 水平
         */
        public static final int HORIZONTAL = 0x7f0f004e;

        /**
         * 垂直
         */
        public static final int VERTICAL = 0x7f0f004f;
    }

    public static final class string {
        public static final int app_name = 0x7f080185;
    }

    public static final class styleable {

        public static final int[] HeightView = {
                0x7f010102, 0x7f010150, 0x7f010151, 0x7f010152,
                0x7f010153, 0x7f010154, 0x7f010155, 0x7f010156,
                0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a,
                0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e
        };

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#orientation}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_orientation = 1;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#backgroundColor}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_backgroundColor = 2;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#textColor}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_textColor = 3;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#textSize}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_textSize = 4;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#highlightColor}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_highlightColor = 5;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#markerColor}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_markerColor = 6;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#lineColor}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_lineColor = 0;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#lineWidth}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_lineWidth = 7;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#shortLine}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_shortLine = 8;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#longLine}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_longLine = 9;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#highlightLineWidth}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_highlightLineWidth = 10;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#ratio}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_ratio = 11;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#markerSpace}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_markerSpace = 12;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#lines}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_lines = 13;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#startLineValue}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_startLineValue = 14;

        /**
         * <p>This symbol is the offset where the {@link com.alnelin.view.R.attr#markerSize}
         * attribute's value can be found in the {@link #HeightView} array.
         */
        public static final int HeightView_markerSize = 15;
    }
}
