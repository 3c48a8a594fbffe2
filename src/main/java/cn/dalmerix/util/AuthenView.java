/*
 * Draws a six-step guide as a full-screen overlay: a dimmed layer with a circular hole over a
 * target view, plus a guide image placed beside it. showTipForView defers work to the target's
 * message queue. There prepare measures the target relative to the root view and paints the dimmed
 * bitmap, then the overlay and an ImageView are added to the root. onDraw only blits that bitmap.
 * Each finger lift removes both views, advances the shared count, and calls showTipForView again
 * for the next target. The step count therefore drives the image, its position, the hole radius
 * and the next target.
 */
package cn.dalmerix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dalmerix.MainActivity;
import cn.dalmerix.R;
import cn.dalmerix.fragment.MainT1Fragment;

public class AuthenView extends View{

    private View mHighLightView;
    private String mTip;
    private int mOverlayColor;
    private final Paint mPaint;
    private Rect mClickRect = new Rect();
    private float mTipX, mTipY;
    /**
     * Target size and position relative to the root view, written by prepare and read by the
     * image-placement switch in showTipForView.
     */
    private int viewHeight,viewWidth,mTargetLeft,mTargetTop;
    private static final PorterDuffXfermode X_FER_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private Bitmap mBitmap;
    private Canvas canvas;
    private ImageView imageView;
    private OnClickListener mClickListener;
    private boolean mDownInClickRect;
    /**
     * Current guide step, starting at 1 and raised on every ACTION_UP. Steps 1 to 6 have drawings
     * and images; later values match no case.
     */
    private int count = 1;
    private Context context;
    public AuthenView(Context context) {
        super(context);
        this.context = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        // Black at alpha 0x99 out of 0xFF, so the content underneath shows through dimmed.
        mOverlayColor = Color.parseColor("#99000000");
        setFilterTouchesWhenObscured(false);
    }

    public void showTipForView(View view, String tip) {
        mHighLightView = view;
        mTip = tip;
        // Work is posted so the target's size and window location are read after its pending
        // layout. Java 8 lets the anonymous class capture the parameter because it is effectively
        // final.
        view.post(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                View anchorView = view.getRootView();
                // prepare must come first, because the switch below reads the mTargetLeft and
                // mTargetTop it sets.
                prepare(anchorView,view);
                // Only a ViewGroup root can host the overlay; otherwise the bitmap is built but
                // nothing is shown.
                if (anchorView instanceof ViewGroup) {
                    ((ViewGroup) anchorView).addView(AuthenView.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The image is created and added after the overlay, so it draws above the
                    // dimmed layer.
                    imageView = new ImageView(context);
                    // Example for step 1: with a target at left 100, top 200, width 80 and height
                    // 60, the image goes to x = 100+40+30 = 170 and y = 200+60+30 = 290.
                    switch (count){
                        case 1:
                            imageView.setBackgroundResource(R.drawable.zy_sy);
                            imageView.setX(mTargetLeft + view.getWidth()/2 + 30);
                            imageView.setY(mTargetTop + view.getHeight() + 30);
                            break;
                        case 2:
                            imageView.setBackgroundResource(R.drawable.zy_hm);
                            imageView.setX(mTargetLeft - view.getWidth()/2 - 10);
                            imageView.setY(mTargetTop + view.getHeight() + 35);
                            break;
                        case 3:
                            imageView.setBackgroundResource(R.drawable.zy_sy2);
                            // Step 3 is placed from the root's horizontal centre rather than the
                            // target's left edge.
                            imageView.setX(anchorView.getWidth() - anchorView.getWidth()/2 - view.getWidth()/2 - 60);
                            imageView.setY(mTargetTop + view.getHeight() + 30);
                            break;
                        case 4:
                            imageView.setBackgroundResource(R.drawable.zy_yxq);
                            imageView.setX(mTargetLeft + view.getWidth()*2/3);
                            // The image is a square of half the root width, so subtracting that
                            // width places it above the target. With a root width of 1080 and a
                            // target top of 1800, y = 1800-540 = 1260.
                            imageView.setY(mTargetTop - anchorView.getWidth()/2);
                            break;
                        case 5:
                            imageView.setBackgroundResource(R.drawable.zy_fx);
                            imageView.setX(mTargetLeft -view.getWidth()*3/2 + 20);
                            imageView.setY(mTargetTop -anchorView.getWidth()/2 + 10);
                            break;
                        case 6:
                            imageView.setBackgroundResource(R.drawable.zy_wd);
                            imageView.setX(anchorView.getWidth()/2 - 20);
                            imageView.setY(mTargetTop -anchorView.getWidth()/2 - 10);
                            break;
                    }
                    ((ViewGroup) anchorView).addView(imageView,anchorView.getWidth()/2,anchorView.getWidth()/2);
                }
            }
        });
    }

    /**
     * Both window locations are subtracted so the offsets are relative to the root, which is the
     * overlay's parent. The bitmap coordinates therefore line up with the target on screen.
     */
    private void prepare(View anchorView,View view) {
        int[] baseLocation = new int[2];
        anchorView.getLocationInWindow(baseLocation);
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        viewHeight = view.getHeight();
        viewWidth = view.getWidth();
        mTargetLeft = viewLocation[0] - baseLocation[0];
        mTargetTop = viewLocation[1] - baseLocation[1];
        mClickRect.set(mTargetLeft, mTargetTop, mTargetLeft+viewWidth, mTargetTop+viewHeight);
        // The tip anchor follows the target's left edge in the left half and is pinned near the
        // centre otherwise. With a root width of 1080, left 300 gives mTipX 300 and left 700 gives
        // 530. mTipY uses the window y, not mTargetTop.
        if (mTargetLeft < anchorView.getWidth()/2) {
            mTipX = mTargetLeft;
            mTipY = viewLocation[1] + viewHeight + 10;
        } else  {
            mTipX = anchorView.getWidth()/2-10;
            mTipY = viewLocation[1] + viewHeight + 10;
        }
        // draw a example bitmap with a hole for the view
        mBitmap = Bitmap.createBitmap(anchorView.getWidth(), anchorView.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(mBitmap);
        canvas.drawColor(mOverlayColor);
        // DST_OUT clears the destination wherever the paint draws opaque pixels, so the circle
        // becomes a transparent hole over the target.
        mPaint.setXfermode(X_FER_MODE);
        // The radius is two thirds of the target height for steps 1 to 3 and half of it for steps
        // 4 to 6, using integer division: a height of 60 gives 40 or 30.
        switch (count){
            case 1:
                canvas.drawCircle(mTargetLeft + viewWidth/2, mTargetTop + viewHeight/2, viewHeight*2/3, mPaint);
                break;
            case 2:
                canvas.drawCircle(mTargetLeft + viewWidth/2, mTargetTop + viewHeight/2, viewHeight*2/3, mPaint);
                break;
            case 3:
                canvas.drawCircle(mTargetLeft + viewWidth/2, mTargetTop + viewHeight/2, viewHeight*2/3, mPaint);
                break;
            case 4:
                canvas.drawCircle(mTargetLeft + viewWidth/2, mTargetTop + viewHeight/2, viewHeight/2, mPaint);
                break;
            case 5:
                canvas.drawCircle(mTargetLeft + viewWidth/2, mTargetTop + viewHeight/2, viewHeight/2, mPaint);
                break;
            case 6:
                canvas.drawCircle(mTargetLeft + viewWidth/2, mTargetTop + viewHeight/2, viewHeight/2, mPaint);
                break;
        }
        // Cleared so the shared paint draws normally until the next prepare sets the mode again.
        mPaint.setXfermode(null);
        //圆角
        Paint roundRectPaint = new Paint();
        roundRectPaint.setColor(Color.parseColor("#A9A9A9"));
        roundRectPaint.setStrokeWidth(3);
        roundRectPaint.setStyle(Paint.Style.STROKE);

        RectF rectF = new RectF();
        rectF.left = mTipX + anchorView.getWidth()/2 - anchorView.getWidth()/2/2;
        rectF.top = mTipY +anchorView.getWidth()/2/10*6;
        rectF.right =mTipX + anchorView.getWidth()/2;
        rectF.bottom =mTipY + anchorView.getWidth()/2/10*6 + anchorView.getWidth()/2/2/2;

        Paint tPaint = new Paint();
        tPaint.setColor(Color.WHITE);
        tPaint.setTextSize(anchorView.getWidth()/2/10);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(anchorView.getWidth()/2/10);
        canvas.translate(mTipX, mTipY);
        StaticLayout staticLayout = new StaticLayout(mTip, textPaint, anchorView.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view matches its parent and the bitmap is the root's size, so drawing at 0,0 keeps
        // the hole aligned. mBitmap is only set in prepare, so the view has to be shown through
        // showTipForView.
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True is returned for every event. Consuming ACTION_DOWN is what makes ACTION_UP arrive,
        // and it keeps touches from reaching the views underneath.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_UP:
                ((ViewGroup) getParent()).removeView(imageView);
                ((ViewGroup) getParent()).removeView(this);
                // The same instance is shown again, so the raised count carries into the next
                // prepare and placement. After step 6 no case matches and the guide ends.
                count ++;
                switch (count){
                    case 2:
                        // Steps 2 and 3 take their target from the static MainT1Fragment instance,
                        // and steps 4 to 6 from the static MainActivity instance. In each case the
                        // new step number is passed along.
                        showTipForView(MainT1Fragment.mainT1Fragment.setHightView(count),"在这里只需信用卡5%-10%额度制定完美账单计划就可以全额还款");
                        break;
                    case 3:
                        showTipForView(MainT1Fragment.mainT1Fragment.setHightView(count),"在这里如果你是实体商户就可以微信、支付宝收银;你需要先进行商户认证");
                        break;
                    case 4:
                        showTipForView(MainActivity.mActivity.setHightView(count),"在这里注册、推荐实名、收银就可以抽取鼓励金奖金秒到【我的口袋】");
                        break;
                    case 5:
                        showTipForView(MainActivity.mActivity.setHightView(count),"在这里注册、推荐实名、收银就可以抽取鼓励金奖金秒到【我的口袋】");
                        break;
                    case 6:
                        showTipForView(MainActivity.mActivity.setHightView(count),"在这里注册、推荐实名、收银就可以抽取鼓励金奖金秒到【我的口袋】");
                        break;

                }

                break;
        }
          return true;
    }
}
