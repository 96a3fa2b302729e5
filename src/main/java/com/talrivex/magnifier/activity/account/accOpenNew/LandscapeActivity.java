/*
 * Collects a handwritten signature on a drawing view and saves it as an image file, then opens the
 * screen that shows it. Save writes a file only after the view reports it was touched, while the
 * clear button, onResume and onNewIntent all wipe the canvas, so each return to this screen starts
 * blank. Back asks for confirmation and can send the user to the account-opening wizard screen.
 */
package com.talrivex.magnifier.activity.account.accOpenNew;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.view.LinePathView;

import java.io.IOException;

import unnamed.AppConfig;

public class LandscapeActivity extends Activity {


    private LinePathView signView;
    private Button clearButton;
    private Button saveButton;
    private FrameLayout signLayout;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LandscapeActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape);
        initViews();
    }

    /**
     * onNewIntent is delivered only when an existing instance is reused, and the old strokes are
     * cleared so the new attempt starts empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        signView.clear();
    }


    private void initViews() {
        signView = (LinePathView) findViewById(R.id.view);
        clearButton = (Button) findViewById(R.id.clear1);
        signLayout = (FrameLayout) findViewById(R.id.ll);
        saveButton = (Button) findViewById(R.id.save1);
        saveButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // getTouched keeps an untouched canvas from being saved; without strokes a short
                // toast is shown instead.
                if (signView.getTouched()) {

                    try {
                        // Every save uses the same file name under AppConfig.IMAGE_DIR; the
                        // boolean and the 10 are passed straight to LinePathView.save.
                        signView.save(AppConfig.IMAGE_DIR +"0handwrite.jpg", true, 10);
                        //跳转到显示图片界面
                        ShowHandWriteImageActivity.start(LandscapeActivity.this);
                    } catch (IOException e) {
                        // On an IOException the trace is printed and the user stays here with no
                        // message, because the display screen opens only after a successful save.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(LandscapeActivity.this, "您没有签名~", Toast.LENGTH_SHORT).show();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();//清除画布
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here also runs when coming back from the display screen, so a later attempt
        // begins on an empty canvas.
        signView.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; leaving goes through the confirmation dialog.
        showExitDialog();
    }

    private void showExitDialog() {
        // The dialog cannot be cancelled or dismissed by an outside touch; the positive button
        // starts the wizard screen and the negative one just closes the dialog.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("就快完成开户了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //退出开户向导页面
                        NewAccOpenActivity.start(LandscapeActivity.this);
                    }
                })
                .setNegativeButtonRes(R.string.continue_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
