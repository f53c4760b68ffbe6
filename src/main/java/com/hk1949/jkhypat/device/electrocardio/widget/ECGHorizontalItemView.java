/*
 * Draws one ECG trace, either a single row of samples or the difference of two rows, as a polyline
 * one pixel wide per sample. The trace is rendered on an RxJava io thread into its own bitmap,
 * stored in a BitmapCache keyed by currentPos, and then shown from that cache on the main thread.
 * setDatas clears hasDrawn and invalidates the view. The next onDraw either finds a cached bitmap
 * or starts one render, and it reads currentPos, cache, drawType and lastValueS, so these need to
 * be set before that draw runs. A render is discarded if the data array or position changes while
 * it is running.
 */
package com.hk1949.jkhypat.device.electrocardio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.jkhypat.device.electrocardio.data.BitmapCache;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：心电Item,加入异步绘图+缓存机制
 */
public class ECGHorizontalItemView extends View {

    //baseline 描绘需要用到的数据
    Paint paint;
    Path path;
    /**
     * The sampling step: only every 4th sample, plus the last one, becomes a path vertex.
     */
    int space = 4;
    /**
     * Cache key for this item's bitmap, and the position checked to detect rebinding during an
     * async render.
     */
    int currentPos = 0;//记录一下缓存位置

    /**
     * 1 plots row 1 minus row 2 of datas; any other value n plots row n-1, so the default 8 plots
     * row 7.
     */
    int drawType = 8;//统一风格，用drawType管理type参数
    private short[][] datas;
    /**
     * An offscreen buffer created once at the first measured size; onDraw clears it and copies
     * cache hits into it, but the screen itself is painted from the cache.
     */
    Bitmap bufferBitmap;
    Canvas bufferCanvas;
    /**
     * The sample that precedes this chunk, which supplies the path's first point so that adjacent
     * items join up.
     */
    short[] lastValueS;
    /**
     * Set once a render has been requested or a cache hit copied, so that repeated onDraw calls do
     * not start duplicate renders for the same data.
     */
    boolean hasDrawn = false;

    //绘图缓存管理
    BitmapCache cache;

    public ECGHorizontalItemView(Context context) {
        super(context);
        init();
    }

    public ECGHorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGHorizontalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setCache(BitmapCache cache) {
        this.cache = cache;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    private void init() {
        paint = new Paint();
        paint.setColor(0xFF000000);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.fromDpToPx(1));

        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;


        // Width is one pixel per sample of row 0, and height is six grid rows.
        width = datas != null ? datas[0].length : 0;
        height = ECGConst.GRID_HEIGHT2 * 6;

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // The buffer is created only on the first measure and keeps that size afterwards.
        if (bufferBitmap == null) {
            bufferBitmap = Bitmap.createBitmap(getMeasuredWidth(),
                    getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasDrawn) {
            Logger.e("子View宽度 "+getMeasuredWidth());
            //缓存请求->请求分支+绘制分支
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Empty data returns before hasDrawn is set, so every later onDraw checks again.
            if (datas == null || datas[0].length == 0) {
                return;
            }
            boolean drawFromCache = false;
            if (cache != null && cache.get(currentPos) != null) {
                Bitmap bm = cache.get(currentPos);
                bufferCanvas.drawBitmap(bm, 0, 0, new Paint());
                Logger.e("从缓存总找到Bitmap,位置" + currentPos + "，不用重新绘制");
                drawFromCache = true;
            }
            if (!drawFromCache) {
                // The position and the array reference are captured so that the background task
                // can tell whether the view was rebound while it was drawing.
                final int startPos = currentPos;
                final short[][] startDatas = datas;
                //1、异步绘制，并存入缓存
                Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {//发射源被订阅时，执行call()方法
                    @Override
                    public void call(Subscriber<? super Bitmap> sub) {
                        Logger.e("开始异步绘制到缓存");

                        //记录这次绘制的位置
                        ViewHolder viewHolder = new ViewHolder();
                        // Position captured when rendering is requested. If the view is rebound
                        // to other data meanwhile, the bitmap is neither cached nor shown.
                        int recordPos = startPos;
                        viewHolder.currentPos1 = recordPos;

                        //在后台线程用独立的位图和Canvas绘制
                        Bitmap bmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);

                        Canvas canvas = new Canvas();
                        canvas.setBitmap(bmp);//绑定线程Canvas，与主线程ui独立
                        drawDatas(canvas);
                        // Compares the array by reference: after setDatas with a new array or a
                        // new position, the finished bitmap is dropped.
                        if (datas != startDatas || currentPos != recordPos) {
                            return;
                        }
                        // The cache is filled from the io thread.
                        cache.put(recordPos, bmp);
                        if (viewHolder.currentPos1 == currentPos) {
                            sub.onNext(bmp);
                        }
                    }
                });
                Subscriber<Bitmap> sub = new Subscriber<Bitmap>() {//isUnsubscribed为false才可以接收消息
                    @Override
                    public void onCompleted() {
                        Logger.e("绘制结束,将缓存位图绘制到主线程Canvas");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Bitmap s) {
                        Logger.e("刷新界面,将缓存位图绘制到主线程Canvas");
                        // Runs on the main thread via observeOn; because hasDrawn is already true,
                        // the redraw goes straight to painting the cached bitmap.
                        invalidate();
                    }
                };
                observable
                        .subscribeOn(Schedulers.io())//指定订阅发生的线程
                        .observeOn(AndroidSchedulers.mainThread())//指定接收到事件在哪个线程处理。
                        .subscribe(sub);

                Logger.e("未从Bitmap缓存找到对象,位置" + currentPos + "，，重新绘制并加入缓存");
            }
            // Set even while a render is still pending, so the redraws that follow only poll the
            // cache.
            hasDrawn = true;
        }
        // Shows nothing for this position until its bitmap is in the cache.
        if (cache != null && cache.get(currentPos) != null) {
            canvas.drawBitmap(cache.get(currentPos), 0, 0, new Paint());
        }
    }

    /**
     * Holds the position that a background render was started for.
     */
    private static class ViewHolder {
        int currentPos1;
    }

    /**
     * Synchronized on the view because the shared path is reset and rebuilt on io threads.
     */
    private synchronized void drawDatas(Canvas canvas) {
        float Y = 0;
        int startX = 0;
        if (drawType == 1) {
            if (lastValueS == null) {
                Y = 0;
            } else {
                Y = (-1) * getMVValue(lastValueS[1]) - (-1) * getMVValue(lastValueS[2]);
            }
        } else {
            if (lastValueS == null) {
                Y = 0;
            } else {
                Y = (-1) * getMVValue(lastValueS[drawType - 1]);
            }
        }
        // Values are negated because screen y grows downward, then shifted so that zero sits four
        // grid rows from the top, leaving two rows below it.
        Y += ECGConst.GRID_HEIGHT2 * 4;
        //限制在视图高度范围内
        if (Y < 0) {
            Y = 0;
        } else if (Y > ECGConst.GRID_HEIGHT2 * 6) {
            Y = ECGConst.GRID_HEIGHT2 * 6;
        }
        float lastX = startX;
        float lastY = Y;

        path.reset();
        path.moveTo(lastX, lastY);
        // When a previous sample exists, it takes x=0 and the chunk's samples shift right by one
        // pixel.
        int offset = lastValueS == null ? 0 : 1;

        for (int i = 0; i < datas[drawType - 1].length; i++) {
            // For 10 samples, the vertices are at i=0, 4, 8 and 9, so the last sample is always
            // included.
            if (i % space == 0 || i == datas[drawType - 1].length - 1) {
                if (drawType == 1) {
                    Y = (-1) * getMVValue(datas[1][i]) - (-1) * getMVValue(datas[2][i]);
                } else {
                    Y = (-1) * getMVValue(datas[drawType - 1][i]);
                }
                Y += ECGConst.GRID_HEIGHT2 * 4;
                if (Y < 0) {
                    Y = 0;
                } else if (Y > ECGConst.GRID_HEIGHT2 * 6) {
                    Y = ECGConst.GRID_HEIGHT2 * 6;
                }
                path.lineTo(i + offset, Y);
            }
        }
        //一次性绘制整条path
        canvas.drawPath(path, paint);
    }

    /**
     * A new array re-enables rendering, and the reference check in the background task relies on
     * it.
     */
    public void setDatas(short[][] data) {
        this.datas = data;
        hasDrawn = false;
        invalidate();
    }

    public void setLastValue(short[] i) {
        lastValueS = i;
    }

    private float getMVValue(short originValue) {
        return ECGDrawer.getMVValue(originValue);
    }
}
