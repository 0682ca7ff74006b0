/*
 * Lets the user add or edit a car. onCreate reads an optional UserCar from the launching intent,
 * and initViews either fills the fields from it or starts from a blank UserCar. The brand and
 * model come back from CarBrandActivity through onActivityResult (request code 100), and the size
 * is picked in a bottom dialog; both are written into userCar. On the tool action, once a model id
 * and a type are set, saveCar dispatches an update or a create intent. The activity then finishes,
 * returning userCar as its result.
 */
package com.pelmetro.app.ui.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.dict.Dictionaries;
import com.pelmetro.app.entity.CarBrand;
import com.pelmetro.app.entity.CarModel;
import com.pelmetro.app.entity.UserCar;
import com.pelmetro.app.entity.UserParams;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.CarBrandActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的爱车
 *
 */
public class UserCarActivity extends BaseActivity {

    private LinearLayout carLayout;
    /**
     * The two clickable rows open the model picker and the size dialog; onClick tells them apart
     * by view id.
     */
    private RelativeLayout carModelLayout;
    private RelativeLayout carTypeLayout;

    private TextView carModelText;
    private TextView carTypeText;
    private EditText carNoInput;
    private EditText engineNoInput;

    /**
     * Holds the car being edited and collects each selection; initViews replaces null with a new
     * instance, so later code can use it without a null check.
     */
    private UserCar userCar;
    /**
     * Reused across saves; only its car fields are set before it is sent on the update path.
     */
    private UserParams userParams = new UserParams();

    @Override
    protected void onDataReceived(int noticeId, Bundle args) {

    }

    @Override
    protected void initView() {

    }

    /**
     * Must run after setContentView (the views are looked up here) and after onCreate has read
     * userCar, because it branches on whether a car was passed in.
     */
    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "添加爱车", R.color.text_header);
        setActionText(R.id.tv_tool, "保存", R.color.text_header);

        carLayout = (LinearLayout) findViewById(R.id.ll_user_car_layout);

        carModelLayout = (RelativeLayout) findViewById(R.id.rl_car_model);
        carTypeLayout = (RelativeLayout) findViewById(R.id.rl_car_type);


        carModelLayout.setOnClickListener(this);
        carTypeLayout.setOnClickListener(this);

        carModelText = (TextView) findViewById(R.id.tv_car_model);
        carTypeText = (TextView) findViewById(R.id.tv_car_type);
        carNoInput = (EditText) findViewById(R.id.et_car_no);
        engineNoInput = (EditText) findViewById(R.id.et_engine_no);

        if (userCar != null) {
            // The label joins brand and model with a dash, e.g. brand "A" and model "B" show as
            // "A-B", matching the text built in onActivityResult.
            carModelText.setText(userCar.getCarBrand() + "-" + userCar.getCarModel());
            // The stored int type is boxed to an Integer key to fetch its display label from the
            // shared dictionary.
            carTypeText.setText(Dictionaries.carTypes.get(Integer.valueOf(userCar.getCarType())));
            carNoInput.setText(userCar.getCarNo());
            engineNoInput.setText(userCar.getEngineNo());
        } else {
            userCar = new UserCar();
        }
    }

    /**
     * A positive id marks an existing car, which takes the update-user-info path with all fields
     * bundled into UserParams. Otherwise the create-car intent carries each field as a separate
     * extra. Both paths read the plate and engine numbers straight from the inputs, so they do not
     * depend on userCar holding them yet.
     */
    private void saveCar() {
        if (userCar.getId() > 0L) {
            Intent intent = new Intent(UserLogic.actionUpdateUserInfo);
            userParams.setCarModelId(userCar.getCarModelId());
            userParams.setCarType(userCar.getCarType());
            userParams.setCarNo(carNoInput.getText().toString());
            userParams.setEngineNo(engineNoInput.getText().toString());
            intent.putExtra("intent_user_params", userParams);
            dispatchIntent(intent);
        } else {
            Intent intent = new Intent(UserLogic.actionCreateCar);
            intent.putExtra("intent_car_model_id", userCar.getCarModelId());
            intent.putExtra("intent_car_type", userCar.getCarType());
            intent.putExtra("intent_car_no", carNoInput.getText().toString());
            intent.putExtra("intent_car_engin_no", engineNoInput.getText().toString());
            dispatchIntent(intent);
        }
    }

    private void showCarTypeDialog() {
        // The layout is inflated without a parent, because the dialog window becomes its
        // container.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.car_type_select, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Dialog dialog = builder.create();
        // The window content is replaced after show(), so the inflated layout is displayed instead
        // of the builder's empty alert, and it is anchored to the bottom.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        final RelativeLayout smallLayout = (RelativeLayout) layout.findViewById(R.id.rll_car_type_small);
        final RelativeLayout bigLayout = (RelativeLayout) layout.findViewById(R.id.rll_car_type_big);

        final RadioButton smallButton = (RadioButton) layout.findViewById(R.id.rb_car_type_small);
        final RadioButton bigButton = (RadioButton) layout.findViewById(R.id.rb_car_type_big);

        // car type 1 = small, 2 = big
        if (userCar.getCarType() == 1) {
            smallButton.setChecked(true);
            bigButton.setChecked(false);
        }
        if (userCar.getCarType() == 2) {
            bigButton.setChecked(true);
            smallButton.setChecked(false);
        }

        // Tapping either row updates the buttons, the label on the main screen and userCar, then
        // closes the dialog, so a single tap commits the choice.
        smallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smallButton.setChecked(true);
                bigButton.setChecked(false);
                carTypeText.setText(Dictionaries.carTypes.get(Integer.valueOf(1)));
                userCar.setCarType(1);
                dialog.dismiss();
            }
        });

        bigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigButton.setChecked(true);
                smallButton.setChecked(false);
                carTypeText.setText(Dictionaries.carTypes.get(Integer.valueOf(2)));
                userCar.setCarType(2);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void release() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // If the result has no model, the label is cleared to an empty string, but
                    // userCar keeps its previous model id.
                    String carModelString = "";
                    CarBrand carBrand = data.getParcelableExtra("intent_car_brand");
                    CarModel carModel = data.getParcelableExtra("intent_car_model");
                    if (carModel != null) {
                        carModelString = carModel.getModel();
                        // The brand prefix and brand fields are applied only when a brand is
                        // present: model "X" with no brand shows just "X", and the earlier brand
                        // data stays on userCar.
                        if (carBrand != null) {
                            carModelString = carBrand.getName() + "-" + carModelString;
                            userCar.setCarBrand(carBrand.getName());
                            userCar.setCarBrandId(carBrand.getId());
                            userCar.setBrandImg(carBrand.getLogo());
                        }
                        userCar.setCarModelId(carModel.getId());
                        userCar.setCarModel(carModel.getModel());
                    }
                    carModelText.setText(carModelString);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                // A model id of 0 means no model has been picked, and type 0 means no size; either
                // one blocks saving with a toast.
                if(userCar.getCarModelId() == 0) {
                    ToastUtils.show(context, "请选择车辆车型");
                    return;
                }
                if(userCar.getCarType() == 0) {
                    ToastUtils.show(context, "请选择车型大小");
                    return;
                }
                // The result returns the local userCar, with the plate and engine numbers typed in.
                saveCar();
                userCar.setCarNo(carNoInput.getText().toString());
                userCar.setEngineNo(engineNoInput.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("intent_user_car", userCar);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.rl_car_model:
                startActivityForResult(new Intent(context, CarBrandActivity.class), 100);
                break;
            case R.id.rl_car_type:
                showCarTypeDialog();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This extra is absent when adding a new car, leaving userCar null until initViews creates
        // one.
        userCar = getIntent().getParcelableExtra("intent_user_car");
        setContentView(R.layout.activity_user_car);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts and pauses the analytics page session together with the activity lifecycle;
        // onResume and onPause must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
