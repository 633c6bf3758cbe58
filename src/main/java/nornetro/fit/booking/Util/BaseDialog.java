/*
 * Builds an alert dialog in code from a vertical layout with a title, a content area and a bottom
 * row of up to three text buttons, and offers chained setters that each return the same instance.
 * Callers fill the content area with the addContent* and addView calls and then call show. By
 * default every button dismisses the dialog and then runs the OnDialogClickListener. addButton2,
 * addButton3 and setButton swap that handler for a callback that receives the dialog and has to
 * dismiss it itself.
 */
package nornetro.fit.booking.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import nornetro.fit.booking.R;

/**
 * This object is the shared click handler for all three buttons until a button is given its own
 * listener.
 */
public class BaseDialog implements View.OnClickListener {
    private final Context mContext;
    private AlertDialog mDialog;
    private TextView mTitle;
    /**
     * Content area between the title and the buttons; every add* method appends to it in call
     * order.
     */
    private LinearLayout myView;
    /**
     * Rightmost button, visible with the platform OK text by default; mButton2 and mButton3 start
     * hidden.
     */
    private TextView mButton;
    private TextView mButton2;
    private TextView mButton3;
    private OnDialogClickListener mOnDialogClickListener;

    /**
     * Both stay null until addNorneTroAdView runs; show checks the view for null before sizing it.
     */
    private SimpleDraweeView nornetroAdView;
    private String nornetroAdImageUrl;

    /**
     * Run by the default button handler after the dialog has already been dismissed.
     */
    public interface OnDialogClickListener {
        void onClick();
    }

    /**
     * Gets the clicked view and this dialog. Nothing is dismissed for it, so it has to call
     * dismiss itself if needed.
     */
    public interface OnAddContentViewClickListener {
        void onClick(View view, BaseDialog baseDialog);
    }

    public BaseDialog(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        // Left and right padding is converted from dp, while top and bottom stay at 20 raw pixels.
        root.setPadding(Helper.dp2px(20), 20, Helper.dp2px(20), 20);

        mTitle = new TextView(mContext);
        mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Helper.dp2px(60));
        root.addView(mTitle, titleParams);

        myView = new LinearLayout(mContext);
        myView.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams msgParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(myView, msgParams);

        LinearLayout bottomBtn = new LinearLayout(mContext);
        bottomBtn.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bottomBtnParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mButton = new TextView(mContext);
        mButton.setTextColor(ContextCompat.getColor(mContext, R.color.wave_color));
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton.setGravity(Gravity.CENTER);
        mButton.setClickable(true);
        mButton.setOnClickListener(this);
        mButton.setText(mContext.getString(android.R.string.ok));

        mButton2 = new TextView(mContext);
        mButton2.setTextColor(ContextCompat.getColor(mContext, R.color.wave_color));
        mButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton2.setGravity(Gravity.CENTER);
        mButton2.setClickable(true);
        mButton2.setOnClickListener(this);
        mButton2.setVisibility(View.GONE);

        mButton3 = new TextView(mContext);
        mButton3.setTextColor(ContextCompat.getColor(mContext, R.color.wave_color));
        mButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mButton3.setGravity(Gravity.CENTER);
        mButton3.setClickable(true);
        mButton3.setOnClickListener(this);
        mButton3.setVisibility(View.GONE);

        LinearLayout.LayoutParams LPButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, Helper.dp2px(60));
        // Weight 1 makes this spacer take all the width left over by the buttons, which pushes the
        // buttons to the right edge.
        LinearLayout.LayoutParams LPView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Helper.dp2px(45), 1);
        LinearLayout.LayoutParams LPVi = new LinearLayout.LayoutParams(
                Helper.dp2px(20), Helper.dp2px(45));

        // Order from the left is spacer, mButton3, gap, mButton2, gap, mButton. Hidden buttons are
        // GONE and take no space, but both 20 dp gaps stay in the row.
        bottomBtn.addView(new View(mContext), LPView);
        bottomBtn.addView(mButton3, LPButton);
        bottomBtn.addView(new View(mContext), LPVi);
        bottomBtn.addView(mButton2, LPButton);
        bottomBtn.addView(new View(mContext), LPVi);
        bottomBtn.addView(mButton, LPButton);

        root.addView(bottomBtn, bottomBtnParams);

        mDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogCustom).create();
        mDialog.setView(root);
        // Tapping outside the dialog closes it by default.
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Only the default handler uses this listener, so buttons rebound by addButton2, addButton3 or
     * setButton never call it.
     */
    public BaseDialog setOnDialogItemClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
        return this;
    }

    /**
     * Colors the title and the main button only; mButton2 and mButton3 keep their color.
     */
    public BaseDialog setDialogStyle(int color) {
        mTitle.setTextColor(color);
        mButton.setTextColor(color);
        return this;
    }

    public BaseDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public BaseDialog setTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * TextView's one-argument setTextSize reads the value as scaled sp.
     */
    public BaseDialog setTextSize(int size) {
        mTitle.setTextSize(size);
        return this;
    }

    public BaseDialog setButtonText(String text) {
        mButton.setText(text);
        return this;
    }

    public BaseDialog setButtonColor(int color) {
        mButton.setTextColor(color);
        return this;
    }

    public BaseDialog setButtonSize(int size) {
        mButton.setTextSize(size);
        return this;
    }

    /**
     * Does nothing while the dialog is already showing. The ad image is loaded here rather than in
     * addNorneTroAdView, so it is fetched only once the dialog is shown.
     */
    public BaseDialog show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
            if (nornetroAdView != null) {
                // The ad's height is written into its existing layout params rather than into new
                // ones.
                nornetroAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_view_height);
                nornetroAdView.setImageURI(nornetroAdImageUrl);
            }
        }
        return this;
    }

    /**
     * Works like show(), but when groupWSCount >= VOFINSCount the given view is set to the
     * view_height dimension: counts 3 and 2 resize it, while 1 and 2 leave it as laid out.
     * view.getLayoutParams() is read even when no resize happens, so view must not be null.
     * Nothing happens at all if the dialog is already showing.
     */
    public BaseDialog show(View view, int groupWSCount, int VOFINSCount) {
        if (!mDialog.isShowing()) {
            mDialog.show();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (groupWSCount>=VOFINSCount) {
                params.height = (int) mContext.getResources().getDimension(R.dimen.view_height);
                view.setLayoutParams(params);
                view.invalidate();
            }
            if (nornetroAdView != null) {
                nornetroAdView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.nornetro_ad_view_height);
                nornetroAdView.setImageURI(nornetroAdImageUrl);
            }
        }
        return this;
    }

    /**
     * Does nothing when the dialog is not showing.
     */
    public BaseDialog dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the listener runs with the dialog already closed and may show it
        // again.
        dismiss();
        if (mOnDialogClickListener != null) {
            mOnDialogClickListener.onClick();
        }
    }

    /**
     * Hides the main and second buttons but leaves mButton3 as it is.
     */
    public BaseDialog removeClickButton(){
        mButton.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
        return this;
    }

    /**
     * The view's own click listener is replaced. The callback receives the dialog, but nothing
     * dismisses it, and with a null listener clicks do nothing.
     */
    public BaseDialog addContentButton(View view, OnAddContentViewClickListener onAddContentViewClickListener){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddContentViewClickListener != null){
                    onAddContentViewClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        myView.addView(view);
        return this;
    }

    public BaseDialog addContentText(String text) {
        TextView textView = new TextView(mContext);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(text);
        myView.addView(textView);
        return this;
    }

    public BaseDialog addContentView(View view) {
        myView.addView(view);
        return this;
    }

    /**
     * Adds a blank spacer 15 dp high as the next content item.
     */
    public BaseDialog addView() {
        View view = new View(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Helper.dp2px(15));
        view.setLayoutParams(layoutParams);
        myView.addView(view);
        return this;
    }

    public BaseDialog addButton3(String string, OnAddContentViewClickListener onAddContentViewClickListener) {
        // Making the button visible reveals it at the left end of the button row.
        mButton3.setVisibility(View.VISIBLE);
        mButton3.setText(string);
        // Replaces the shared handler, so this button no longer dismisses the dialog or calls
        // OnDialogClickListener.
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddContentViewClickListener != null){
                    onAddContentViewClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        return this;
    }

    public BaseDialog addButton2(String string, OnAddContentViewClickListener onAddContentViewClickListener) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(string);
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddContentViewClickListener != null){
                    onAddContentViewClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        return this;
    }

    public BaseDialog setButton(String string, OnAddContentViewClickListener onAddContentViewClickListener){
        mButton.setText(string);
        // After this the main button stops dismissing the dialog on click; removeClickButton or
        // setButtonVisibility(false) can still hide it.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddContentViewClickListener != null){
                    onAddContentViewClickListener.onClick(v, BaseDialog.this);
                }
            }
        });
        return this;
    }

    public BaseDialog setButtonVisibility(boolean visibility){
        if(visibility) {
            mButton.setVisibility(View.VISIBLE);
        } else {
            mButton.setVisibility(View.GONE);
        }
        return this;
    }

    public BaseDialog setButtonEnabled(boolean b) {
        // A disabled button stays visible but ignores clicks.
        mButton.setEnabled(b);
        return this;
    }

    public BaseDialog removeTtitle(){
        mTitle.setVisibility(View.GONE);
        return this;
    }

    public boolean isShowing () {
        return mDialog.isShowing();
    }

    public BaseDialog setCancelable(boolean isCancelable) {
        mDialog.setCancelable(isCancelable);
        return this;
    }

    /**
     * The string is set as plain text and not parsed as HTML; web and e-mail addresses in it
     * become tappable links through the auto-link mask and the link movement method.
     */
    public BaseDialog addContentTextCanShowHtml(String text) {
        TextView textView = new TextView(mContext);
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(text);
        myView.addView(textView);
        return this;
    }

    public BaseDialog addNorneTroAdView(int advertisingPeriodType, String imageUrl, final String httpUrl) {
        // Inflated without a parent, so the root layout attributes from the XML are dropped and
        // myView's default params apply once it is added.
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nornetro_ad_view, null, false);
        nornetroAdView = view.findViewById(R.id.nornetro_ad_view);
        // The URL is only stored here and show loads it. A second call replaces both fields, so
        // only the latest ad view gets an image, while earlier ones stay in the layout.
        nornetroAdImageUrl = imageUrl;
        // Only a non-empty URL that passes CheckUtil.checkURL makes the image clickable; otherwise
        // taps on it do nothing.
        if (!TextUtils.isEmpty(httpUrl) && CheckUtil.getInstance().checkURL(httpUrl)) {
            nornetroAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link with ACTION_VIEW, which lets the system pick a handler app.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(httpUrl));
                    mContext.startActivity(intent);
                }
            });
        }
        myView.addView(view);
        return this;
    }
}
