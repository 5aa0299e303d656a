/*
 * Full-screen menu view that draws a scaled background, a title image, two small corner images and
 * two image buttons, and turns taps on the buttons into launches of one of two MainUI activities.
 * setupLayout must run before the first touch: it decodes every bitmap through
 * MainActivity.instance, scales them from the given screen size and fixes the button positions
 * that onDraw and onTouchEvent both read. Pressed flags set on touch-down choose the pressed
 * bitmap at draw time.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.play.majiang.MainUI;

import net.uuapps.play.majiang.all.mi.R;

public class PanelView extends View {

    Bitmap backgroundBitmap;
    Bitmap hintBitmap;
    public Bitmap exampleBitmap;
    public Bitmap progressBitmap;
    public int hintWidth;
    public int hintHeight;
    public int viewWidth;
    public int viewHeight;
    public int topOffset;
    public int leftOffset;
    public int contentTop;
    public int contentLeft;
    Bitmap overlayBitmap;
    public Bitmap sichuanButton;
    public Bitmap sichuanButtonPressed;
    public Bitmap standButton;
    public Bitmap standButtonPressed;
    /**
     * Top-left draw positions of the two buttons, computed in setupLayout; onTouchEvent builds hit
     * rectangles from them and the unpressed bitmap sizes.
     */
    public float sichuanButtonX;
    public float sichuanButtonY;
    public float standButtonX;
    public float standButtonY;
    /**
     * Set on touch-down inside a button and cleared on release inside it or on moving off it;
     * onDraw uses them to pick the pressed bitmap.
     */
    public boolean sichuanPressed = false;
    public boolean standPressed = false;
    public void setupLayout(int l,int t,int r, int b)
    {
        topOffset = t;
        leftOffset = l;
        viewWidth = r;
        viewHeight = b;
        // The layout unit is 1/160 of the usable width; for 1920x1080 the unit is 12, contentLeft
        // 36 and contentTop 18 (12*3/2 in integer arithmetic).
        int unit = (viewWidth - leftOffset)/160;
        contentLeft = leftOffset+3* unit;
        contentTop = topOffset+1* unit*3/2;
        backgroundBitmap = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.qfgoin);
        hintBitmap = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.qufanword);
        exampleBitmap = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.shiling);
        progressBitmap = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.jindu);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, viewHeight, true);

        int contentWidth = viewWidth-contentLeft;
        int contentHeight = viewHeight-contentTop;

        // For 1920x1080 contentWidth is 1884, so newWidth is 150; the corner images are sized from
        // newWidth alone.
        int newWidth = contentWidth*10/125;
        int newHeight = contentHeight*10/52;


        // The title keeps a 1920:868 aspect ratio at 95% of the width; a 1920-wide screen gives
        // 1824x824.
        hintWidth = (int)((viewWidth - leftOffset)*0.95);
        hintHeight = (int)((float)hintWidth*868f/1920f);
        // On very wide screens the height would overflow, so it is clamped and the width
        // recomputed from it: 2560x1080 first gives 2432x1099, then 1080 high and 2388 wide.
        if(hintHeight>viewHeight-topOffset)
        {
            hintHeight = viewHeight-topOffset;
            hintWidth = hintHeight*1920/868;
        }
        if(exampleBitmap!=null)
        {
            // Two thirds of newWidth at a 0.69 width-to-height ratio; newWidth 150 gives 100x144,
            // because 150*2/3 is the integer 100 before dividing by 0.69.
            exampleBitmap = Bitmap.createScaledBitmap(exampleBitmap, newWidth*2/3, (int)(newWidth*2/3/0.69), true);
        }
        if(progressBitmap!=null)
        {
            // newWidth 150 gives 105x114 at a 0.92 width-to-height ratio.
            progressBitmap = Bitmap.createScaledBitmap(progressBitmap,(int)(newWidth*0.7F), (int)(newWidth*0.7F/0.92), true);
        }

        hintBitmap = Bitmap.createScaledBitmap(hintBitmap, hintWidth,hintHeight, true);

        sichuanButton = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.btnsichuan);
        sichuanButtonPressed = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.btnsichuan_d);
        standButton = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.btnstand);
        standButtonPressed = BitmapFactory.decodeResource(MainActivity.instance.getResources(), R.drawable.btnstand_d);

        // Each button is an eighth of the screen width with a 343:144 ratio; 1920 wide gives
        // 240x100, and all four states share this size so pressed and unpressed images line up.
        int   buttonWidth = viewWidth/8;
        int   buttonHeight = buttonWidth*144/343;

        sichuanButton = Bitmap.createScaledBitmap(sichuanButton, buttonWidth,buttonHeight, true);
        sichuanButtonPressed = Bitmap.createScaledBitmap(sichuanButtonPressed, buttonWidth,buttonHeight, true);
        standButton = Bitmap.createScaledBitmap(standButton, buttonWidth,buttonHeight, true);
        standButtonPressed = Bitmap.createScaledBitmap(standButtonPressed, buttonWidth,buttonHeight, true);

        // 设置图片的位置
        sichuanButtonX = (float) (viewWidth/2-sichuanButton.getWidth()*1.4);
        // Y is the title's top edge plus 62% of its height; with the 1920x1080 numbers that is 119
        // + 510.88 = 629.88, the 119 coming from integer division of 238 by 2.
        sichuanButtonY = (float) ((viewHeight-contentTop-hintHeight)/2+hintHeight*0.62);
        standButtonX = (float) (viewWidth/2+sichuanButton.getWidth()*0.4);
        standButtonY = (float) ((viewHeight-contentTop-hintHeight)/2+hintHeight*0.62);
    }
    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawBitmapIfPresent(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
        // Skips null bitmaps, so a draw before setupLayout has run shows nothing for them.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        drawBitmapIfPresent(canvas, backgroundBitmap, 0, 0, null);
        // The title is centred horizontally, and its vertical offset matches the one used for the
        // button Y in setupLayout.
        drawBitmapIfPresent(canvas, hintBitmap, (viewWidth-leftOffset-hintWidth)/2, (viewHeight-contentTop-hintHeight)/2, null);
        // Corner images sit at fixed fractions of the screen: 70% and 85% across, 5% down.
        drawBitmapIfPresent(canvas,exampleBitmap,(float) (viewWidth*0.7), (float) (viewHeight*0.05), null);
        drawBitmapIfPresent(canvas,progressBitmap,(float) (viewWidth*0.85), (float) (viewHeight*0.05), null);

        if(sichuanPressed)
        {
            drawBitmapIfPresent(canvas,sichuanButtonPressed, sichuanButtonX, sichuanButtonY, null);
        }
        else {
            drawBitmapIfPresent(canvas,sichuanButton, sichuanButtonX, sichuanButtonY, null);
        }

        if(standPressed)
        {
            drawBitmapIfPresent(canvas,standButtonPressed, standButtonX, standButtonY, null);
        }
        else {
            drawBitmapIfPresent(canvas,standButton, standButtonX, standButtonY, null);
        }
    }
    // 重写View的触摸事件处理函数，监听onTouch事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // 创建一个矩形区域，表示图片的点击区域
        Rect sichuanRect = new Rect((int) sichuanButtonX, (int) sichuanButtonY,
                (int) sichuanButtonX + sichuanButton.getWidth(),
                (int) sichuanButtonY + sichuanButton.getHeight());
        // Hit rectangles are rebuilt on every event from the unpressed bitmaps, so sichuanButton
        // and standButton must already be set by setupLayout.
        Rect standRect = new Rect((int) standButtonX, (int) standButtonY,
                (int) standButtonX + standButton.getWidth(),
                (int) standButtonY + standButton.getHeight());
        // Touch-down inside a button marks it pressed, redraws and calls playFeedback(1) on the
        // activity's privacyDialog, so MainActivity.instance.privacyDialog must be set.
        if (MotionEvent.ACTION_DOWN ==ev.getAction())
        {
            if (sichuanRect.contains((int)x, (int)y)) {
                sichuanPressed = true;
                invalidate();
                MainActivity.instance.privacyDialog.playFeedback(1);
            }
            if (standRect.contains((int)x, (int)y)) {
                standPressed = true;
                invalidate();
                MainActivity.instance.privacyDialog.playFeedback(1);
            }
        }
        // Release inside a button clears its flag and starts its activity; SINGLE_TOP with
        // CLEAR_TOP reuses an existing instance of that activity in the task and removes the
        // activities above it.
        if (MotionEvent.ACTION_UP ==ev.getAction())
        {
            if (sichuanRect.contains((int)x, (int)y)) {
                System.out.println("第一张图片范围");
                sichuanPressed = false;
                invalidate();
                Intent intent = new Intent(MainActivity.instance, MainUI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.instance.startActivity(intent);
                // 处理第一张图片范围的点击操作
            }
            if (standRect.contains((int)x, (int)y)) {
                System.out.println("第二张图片范围");
                standPressed = false;
                invalidate();
                Intent intent = new Intent(MainActivity.instance, com.selnerio.play.majiang.MainUI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.instance.startActivity(intent);
                // 处理第二张图片范围的点击操作
            }
        }

        // Moving off a button cancels its pressed look while the finger is still down.
        if (MotionEvent.ACTION_MOVE ==ev.getAction())
        {
            if (!sichuanRect.contains((int)x, (int)y)) {
                System.out.println("第一张图片范围");
                sichuanPressed = false;
                invalidate();
            }
            if (!standRect.contains((int)x, (int)y)) {
                System.out.println("第二张图片范围");
                standPressed = false;
                invalidate();
            }
        }

        // Returning true keeps this view receiving the rest of each gesture, including touches
        // outside both buttons.
        return true;
    }


}
