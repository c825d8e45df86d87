/*
 * Runs a two-step certification application: step 1 shows a fragment where four photos are chosen,
 * step 2 a fragment for name and phone, with a step indicator and the bottom button's text
 * following the step. Confirming step 2 runs an upload task over the photos on an IO thread,
 * showing progress in an arc, then sends the returned paths with the entered data as a
 * certification request. On success it opens the submitted screen, posts a status change event and
 * closes; on failure the button is re-enabled and the progress hidden. The certificate type from
 * the intent picks titles and accent colors.
 */
package com.dradenix.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.ArcProcess;
import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.UserCertificateV2Request;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.user.R;
import com.dradenix.user.homepage.event.CertificateStatusChangeEvent;
import com.dradenix.user.homepage.fragment.CertificateCardsFragment;
import com.dradenix.user.homepage.fragment.CertificateInformationFragment;
import com.dradenix.user.homepage.task.MarkCompressUploadAsyncTask;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as both the next-button click listener and the upload task's callback, so progress and the
 * upload result arrive here.
 */
public class ApplyCertificateActivity extends MJActivity implements View.OnClickListener, MarkCompressUploadAsyncTask.AsyncTaskCallback {

    private MJTitleBar titleBar;
    private TextView nextButton;
    private ImageView indicatorIcon1;
    private ImageView indicatorIcon2;
    private ImageView indicatorIcon3;
    private TextView indicatorText1;
    private TextView indicatorText2;
    private TextView indicatorText3;
    private View stepLine;
    private View processLayout;
    private ArcProcess arcProcess;

    private CertificateCardsFragment cardsFragment;
    private CertificateInformationFragment informationFragment;

    /**
     * 1 selects the personal title and colors; any other value, including the 0 default for a
     * missing extra, selects company.
     */
    private int certificateType;
    /**
     * Only 1 and 2 are used: onClick moves 1 to 2 and handleBackStep moves 2 back to 1.
     */
    private int step = 1;//当前步骤
    /**
     * Set by startUpload and cleared only when cancelUpload cancels it while it is running.
     */
    private MarkCompressUploadAsyncTask uploadTask;
    public static final String EXTRA_DATA_TYPE = "extra_data_type";
    /**
     * Kept so cancelUpload, on back or destroy, can cancel the request.
     */
    private UserCertificateV2Request certificateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_certificate);

        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
            return;
        }

        certificateType = intent.getIntExtra(EXTRA_DATA_TYPE, 0);
        // initView must run first, because the listeners and initData use the views it finds.
        initView();
        bindListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running upload task and the certification request when the screen goes away.
        cancelUpload();
    }

    private void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.title_layout);
        nextButton = (TextView) findViewById(R.id.tv_next);

        indicatorIcon1 = (ImageView) findViewById(R.id.iv_certificate_indicator_1);
        indicatorIcon2 = (ImageView) findViewById(R.id.iv_certificate_indicator_2);
        indicatorIcon3 = (ImageView) findViewById(R.id.iv_certificate_indicator_3);
        indicatorText1 = (TextView) findViewById(R.id.tv_certificate_indicator_1);
        indicatorText2 = (TextView) findViewById(R.id.tv_certificate_indicator_2);
        indicatorText3 = (TextView) findViewById(R.id.tv_certificate_indicator_3);
        stepLine = findViewById(R.id.v_line_1);

        processLayout = findViewById(R.id.process_layout);
        arcProcess = (ArcProcess) findViewById(R.id.arcprocess);
    }

    private void bindListeners() {
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                if (handleBackStep()) {
                    return;
                }

                finish();
            }
        });

        nextButton.setOnClickListener(this);
    }

    private void initData() {
        // Fragments must exist before updateStepIndicator, which puts one of them into the
        // container.
        setupTitleAndFragments();
        updateStepIndicator();
    }

    private void setupTitleAndFragments() {
        if (certificateType == 1) {
            titleBar.setTitleText(R.string.personal_certificate);
            nextButton.setBackgroundDrawable(new MJStateDrawable(R.color.d_ff_ff8e03));
        } else {
            titleBar.setTitleText(R.string.company_certificate);
            nextButton.setBackgroundDrawable(new MJStateDrawable(R.color.d_ff_4294ea));
        }
        cardsFragment = CertificateCardsFragment.newInstance(certificateType);
        informationFragment = CertificateInformationFragment.newInstance(certificateType);
    }

    /**
     * Back first cancels a visible upload, then leaves step 2; returns false only when the screen
     * should close.
     */
    private boolean handleBackStep() {
        // A visible progress layout means an upload or submission is under way; back then only
        // cancels it and keeps the current step.
        if (processLayout.getVisibility() == View.VISIBLE) {
            cancelUpload();
            // Resets the arc so the next attempt starts from empty.
            arcProcess.setAngle(0);
            processLayout.setVisibility(View.GONE);
            ToastTool.showToast(R.string.cancel_upload);
            return true;
        } else if (step == 2) {
            step = 1;
            updateStepIndicator();
            nextButton.setText(R.string.next);
            return true;
        }
        return false;
    }

    private void updateStepIndicator() {
        // Steps up to the current one take the type's accent, later ones the shared inactive
        // color; the third indicator stays inactive in both cases.
        switch (step) {
            case 1:
                indicatorIcon1.setBackgroundResource(certificateType == 1 ? R.drawable.icon_certificate_indicator_1_orange : R.drawable.icon_certificate_indicator_1_blue);
                indicatorIcon2.setBackgroundResource(R.drawable.icon_certificate_indicator_2_grey);
                indicatorIcon3.setBackgroundResource(R.drawable.icon_certificate_indicator_3_grey);
                indicatorText1.setTextColor(certificateType == 1 ? 0xffff8e03 : 0xff4294ea);
                indicatorText2.setTextColor(0xffc8c8c8);
                indicatorText3.setTextColor(0xffc8c8c8);
                stepLine.setBackgroundResource(R.color.d_ff_c8c8c8);
                break;
            case 2:
                indicatorIcon1.setBackgroundResource(certificateType == 1 ? R.drawable.icon_certificate_indicator_1_orange : R.drawable.icon_certificate_indicator_1_blue);
                indicatorIcon2.setBackgroundResource(certificateType == 1 ? R.drawable.icon_certificate_indicator_2_orange : R.drawable.icon_certificate_indicator_2_blue);
                indicatorIcon3.setBackgroundResource(R.drawable.icon_certificate_indicator_3_grey);
                indicatorText1.setTextColor(certificateType == 1 ? 0xffff8e03 : 0xff4294ea);
                indicatorText2.setTextColor(certificateType == 1 ? 0xffff8e03 : 0xff4294ea);
                indicatorText3.setTextColor(0xffc8c8c8);
                stepLine.setBackgroundResource(certificateType == 1 ? R.color.d_ff_ff8e03 : R.color.d_ff_4294ea);
                break;
        }

        // Puts the cards fragment in the container on step 1 and the information fragment
        // otherwise; the same fragment instances are reused each time.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v_fragment_container, step == 1 ? cardsFragment : informationFragment)
                .commit();
    }

    private void startUpload() {
        uploadTask = new MarkCompressUploadAsyncTask(ThreadPriority.NORMAL, this);
        // The paths come from the cards fragment, which passed the four-entry check before step 2
        // was reached.
        uploadTask.setImagePaths(cardsFragment.getImagePaths());
        uploadTask.setCallback(this);
        // Progress comes back through onProgressUpdate and the result through onUploadFinish.
        uploadTask.execute(ThreadType.IO_THREAD);
    }

    private void cancelUpload() {
        // The button is re-enabled even when nothing was running.
        nextButton.setEnabled(true);
        // Only a running, not yet cancelled task is cancelled and dropped; a finished task's
        // reference is left in place.
        if (uploadTask != null && !uploadTask.isCancelled()
                && uploadTask.getStatus() == MJAsyncTask.Status.RUNNING) {
            uploadTask.cancel(true);
            uploadTask = null;
        }

        // The request is cancelled whenever one was ever created, even if it already completed.
        if (certificateRequest != null) {
            certificateRequest.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped when Utils.canClick reports false.
        if (!Utils.canClick()) {
            return;
        }

        if (v.getId() != R.id.tv_next) {
            return;
        }

        switch (step) {
            case 1:
                if (checkPhotosUploaded()) {
                    step++;
                    updateStepIndicator();
                    nextButton.setText(R.string.confirm_submission_audit);
                }
                break;
            case 2:
                if (checkInformationFilled()) {
                    startUpload();
                    // Disabled while uploading so a second tap cannot start another upload;
                    // cancelUpload and the failure paths enable it again.
                    nextButton.setEnabled(false);
                    processLayout.setVisibility(View.VISIBLE);
                    arcProcess.setAngle(0);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while handleBackStep has something to undo; otherwise it falls through
        // to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (handleBackStep()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean checkPhotosUploaded() {
        HashMap<String, String> data = cardsFragment.getImagePaths();
        // Exactly four photo entries are required; with three, the toast shows and the step stays
        // at 1.
        if (data == null || data.size() != 4) {
            ToastTool.showToast(R.string.please_upload_4_url);
            return false;
        }

        return true;
    }

    private boolean checkInformationFilled() {
        HashMap<String, String> data = informationFragment.getInputData();
        // The input map must hold exactly two entries, and both name and phone must be non-empty.
        if (data == null || data.size() != 2) {
            ToastTool.showToast(R.string.please_fill_in_the_data_correctly);
            return false;
        }

        String name = data.get("key_information_name");
        String phone = data.get("key_information_phone");

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            ToastTool.showToast(R.string.please_fill_in_the_data_correctly);
            return false;
        }

        return true;
    }

    @Override
    public void onProgressUpdate(int percent) {
        // Passed straight to the arc; the success path later sets 100 on the same scale.
        arcProcess.setAngle(percent);
    }

    @Override
    public void onUploadFinish(HashMap<String, String> data) {
        // The upload must return four entries, as the photo check required; anything else counts
        // as a failed upload, and the user stays on step 2 and can try again.
        if (data == null || data.size() != 4) {
            nextButton.setEnabled(true);
            processLayout.setVisibility(View.GONE);
            ToastTool.showToast(R.string.upload_fail);
            return;
        }

        submitCertificate(data);
    }

    private void submitCertificate(HashMap<String, String> imagePaths) {
        // The input map is read again here; it passed checkInformationFilled before the upload
        // started.
        HashMap<String, String> data = informationFragment.getInputData();
        final String name = data.get("key_information_name");
        String phone = data.get("key_information_phone");
        // All six image keys are looked up for both types; with four entries in the map at most
        // four of them are non-null, and the request receives null for the rest.
        String idCardFront = imagePaths.get("key_identitycard_front");
        String idCardBack = imagePaths.get("key_identitycard_back");
        String personal = imagePaths.get("key_personal");
        String aptitude = imagePaths.get("key_aptitude");
        String companyLicence = imagePaths.get("key_company_licence");
        String companyAptitude = imagePaths.get("key_company_aptitude");

        certificateRequest = new UserCertificateV2Request(certificateType, idCardFront, idCardBack, personal, aptitude, companyLicence,
                companyAptitude, name, phone);
        certificateRequest.enqueue(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc data) {
                // A null body or a response that is not OK is treated as an error; the server's
                // description is shown when it has one.
                if (data == null) {
                    showError(null);
                    return;
                }
                if (!data.OK()) {
                    showError(data.getDesc());
                    return;
                }
                arcProcess.setAngle(100);
                processLayout.setVisibility(View.GONE);
                nextButton.setEnabled(true);

                Intent intent = new Intent(ApplyCertificateActivity.this, CertificateSubmitActivity.class);
                // Uses the same key string as EXTRA_DATA_TYPE.
                intent.putExtra("extra_data_type", certificateType);
                intent.putExtra("extra_data_name", name);
                startActivity(intent);
                // Posted on the default EventBus before this screen finishes.
                EventBus.getDefault().post(new CertificateStatusChangeEvent(0));
                finish();
            }

            @Override
            protected void onFailed(MJException e) {
                // Network or request failures show the generic network message.
                showError(null);
            }

            private void showError(String msg) {
                // The step stays at 2 and the entered data is kept, so the user can press submit
                // again.
                nextButton.setEnabled(true);
                processLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(msg)) {
                    ToastTool.showToast(R.string.dynamic_network_exception);
                } else {
                    ToastTool.showMessage(msg);
                }
            }
        });
    }
}
