/*
 * Shows a star rating after an ad: stars filled from mGrade, a message and button label chosen per
 * grade, and the window placed a quarter of the screen down. Callers set grade, reward and time
 * before the dialog is first shown, since onCreate reads them once. Two static fields span all
 * instances: mShowCount counts constructions, and mHaveClicked, once a grade of 3 or more is set,
 * turns off the tip text for the rest of the process. The tip variant of the lowest-grade message
 * can appear only on every tenth dialog, with a per-MCC chance read from AccountManager.
 */
package me.freecall.callindia.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import me.freecall.callindia.R;
import me.freecall.callindia.core.AccountManager;
import me.freecall.callindia.util.PhoneInfo;
import me.freecall.callindia.util.ScreenUtil;

public class AdGradeDialog extends Dialog implements View.OnClickListener
{    
    /**
     * Star views in display order; index i is filled when i <= mGrade.
     */
    protected static int[] STAR_IMAGEVIEW_ID = {
            R.id.star_one,
            R.id.star_two,
            R.id.star_three,
            R.id.star_four,
            R.id.star_five
    };
    
    protected Context mContext;

    protected int mGrade;
    protected int mReward;
    protected int mTime;
    
    /**
     * Static, so once set it stays true for every later dialog in the process.
     */
    protected static boolean mHaveClicked;
    // 通过次数控制tip 入口
    protected static int mShowCount;
    
    public AdGradeDialog(Context context)
    {
        super(context, R.style.CustomDialog);
        
        mContext = context;

        // Counted per construction, not per show, so a dialog built but never shown still advances
        // the tenth-dialog schedule.
        mShowCount += 1;
    }
    
    public void setReward(int reward)
    {
        mReward = reward;
    }
    
    public void setGrade(int grade)
    {
        mGrade = grade;

        // Grades 3 and above mark the user as having clicked, which suppresses the tip in later
        // dialogs.
        if (grade >= 3) {
            mHaveClicked = true;
        }
    }
    
    public void setTime(int time)
    {
        mTime = time;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
    }
    
    protected void init()
    {
        setContentView(R.layout.dlg_ad_grade);

        updateStar();
        updateRewardText();
        
        ((TextView)findViewById(R.id.ad_grade_btn)).setOnClickListener(this);
        initialY();
    }

    /**
     * Looks up the chance, in percent, for mcc in two parallel arrays; a null array, mismatched
     * lengths or an unknown mcc all give 0, which disables the tip.
     */
    protected int getTipClickProb(String mcc)
    {
        String mccs[] = AccountManager.getInstance().getTipClickMcc();
        int probs[] = AccountManager.getInstance().getTipClickProb();

        if (mccs != null && probs != null) {
            if (mccs.length != probs.length) {
                return 0;
            }
            
            for (int i = 0; i < mccs.length; i++) {
                if (mccs[i].equals(mcc)) {
                    return probs[i];
                }
            }
        }
        
        return 0;
    }
    
    protected void updateStar()
    {
        // Grade is zero-based: mGrade 0 fills one star, mGrade 2 fills stars 0 to 2, and any grade
        // of 4 or more fills all five.
        for(int i=0;i<5;i++)
        {
            ImageView iv = (ImageView)findViewById(STAR_IMAGEVIEW_ID[i]);
            
            if(i <= mGrade)
            {
                iv.setImageResource(R.drawable.star);
            }
            else
            {
                iv.setImageResource(R.drawable.star_empty);
            }
        }
    }
    
    //show_count % 10 (个位为0) && show_count >=10 时，按 tip_click_mcc 对应的 tip_click_prob 概率显示tip
    protected void updateRewardText()
    {
        String reasion = "";
        String btnText = "";
        boolean enableTip = false;
        
        if(mGrade == 0)
        {
            // do-while(false) lets each failed condition break straight to the text choice with
            // enableTip still false.
            do {
                if (mHaveClicked) {
                    break;
                }
                
                // Only counts 10, 20, 30 and so on qualify: a count of 20 passes, 15 or 5 does
                // not.
                if (mShowCount < 10 || mShowCount % 10 != 0) {
                    break;
                }

                int prob = getTipClickProb(PhoneInfo.getMcc(mContext));
                int dice = 0;
                if (prob > 0) {
                    Random ran = new Random();
                    // dice is 0 to 99, so prob 30 enables the tip for dice 0 to 29, about 30
                    // percent of qualifying dialogs; prob 100 or more always enables it.
                    dice = ran.nextInt(100);
                    if (dice < prob) {
                        enableTip = true;
                    }
                }
            } while (false);

            if (enableTip) {
                reasion = mContext.getString(R.string.ad_grade_one_star_text_tip_click);
            } else {
                reasion = mContext.getString(R.string.ad_grade_one_star_text);
            }

            btnText = mContext.getString(R.string.ok_i_know);
        }
        else if(mGrade == 1)
        {
            reasion = mContext.getString(R.string.ad_grade_two_star_text);
            // Grades 1 and 3 format time then reward, while grades 2 and 4 or more format only the
            // reward, so each string resource has to take those arguments in that order.
            reasion = String.format(reasion, mTime, mReward);
            
            btnText = mContext.getString(R.string.ad_grade_enjoy);
        }
        else if(mGrade == 2)
        {
            reasion = mContext.getString(R.string.ad_grade_three_star_text);
            reasion = String.format(reasion, mReward);
            
            btnText = mContext.getString(R.string.ad_grade_enjoy);
        }
        else if(mGrade == 3)
        {
            reasion = mContext.getString(R.string.ad_grade_four_star_text);
            reasion = String.format(reasion, mTime, mReward);
            
            btnText = mContext.getString(R.string.ad_grade_enjoy);
        }
        else
        {
            reasion = mContext.getString(R.string.ad_grade_five_star_text);
            reasion = String.format(reasion, mReward);
            
            btnText = mContext.getString(R.string.ad_grade_enjoy);
        }
        
        TextView reasionView = ((TextView)findViewById(R.id.ad_grade_text));
        // The plain lowest-grade text is set as is; every other message, tip included, is parsed
        // as HTML.
        if (mGrade == 0 && !enableTip) {
            reasionView.setText(reasion);
        } else {
            reasionView.setText(Html.fromHtml(reasion));
        }
        
        ((TextView)findViewById(R.id.ad_grade_btn)).setText(btnText);
    }

    @Override
    public void onBackPressed()
    {
        dismiss();
    }
    
    protected void initialY()
    {
        Window win = getWindow();
        win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        
        WindowManager.LayoutParams lp = win.getAttributes();
        
        Point outSize = ScreenUtil.getScreenWeightAndHeight(mContext);
        
        // Offsets the top-aligned window by a quarter of screen height, e.g. 480 px on a 1920 px
        // tall screen.
        lp.y = outSize.y / 4;
        
        win.setAttributes(lp);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.ad_grade_btn)
        {
            dismiss();
        }
    }
    
}
