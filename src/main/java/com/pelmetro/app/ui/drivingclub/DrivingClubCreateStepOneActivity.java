/*
 * Handles the first step of creating a club: it collects a name, a description, a city, a car
 * model and optional tags, then passes them on to DrivingClubCreateStepTwoActivity. City, model
 * and tags are chosen in separate picker screens (request codes 110, 100 and 111). Each result is
 * stored in the tag of the TextView that shows it, so those views hold the selected ids that
 * submitClub later reads. submitClub checks login first, then validates the fields in a fixed
 * order and shows a toast for the first problem found. The BaseActivity hooks onDataReceived,
 * initView and release are left empty, and the views are set up in onCreate through initViews.
 */
package com.pelmetro.app.ui.drivingclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.CarBrand;
import com.pelmetro.app.entity.CarModel;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.ui.common.CarBrandActivity;
import com.pelmetro.app.ui.common.CitySelectActivity;
import com.pelmetro.app.ui.common.SelectorTagsActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 创建车友会第一步界面。
 */
public class DrivingClubCreateStepOneActivity extends BaseActivity
{
    private EditText nameEdit;
    private EditText descEdit;
    private TextView cityView;
    private TextView carModelView;
    private TextView tagView;
    /**
     * Trimmed text from the latest submit attempt; it is only read inside submitClub.
     */
    private String clubName;
    private String clubDesc;

    @Override
    protected void onDataReceived(int type, Bundle bundle)
    {
    }

    @Override
    protected void initView()
    {
    }

    @Override
    protected void release()
    {
    }

    private void initViews()
    {
        setTitleText(R.id.tv_title, "填写车友会信息",
                R.color.text_header);
        setActionText(R.id.tv_tool, "下一步",
                R.color.text_header);

        initClickView(R.id.btn_back);
        nameEdit = (EditText) findViewById(R.id.et_club_name);
        descEdit = (EditText) findViewById(R.id.et_club_desc);
        cityView = (TextView) findViewById(R.id.tv_club_city);
        carModelView = (TextView) findViewById(R.id.tv_club_car_model);
        tagView = (TextView) findViewById(R.id.tv_club_tag);


        // All three picker labels route their taps to onClick, which starts the matching picker
        // for a result.
        cityView.setOnClickListener(this);
        carModelView.setOnClickListener(this);
        tagView.setOnClickListener(this);
    }

    private void submitClub()
    {
        //判断是否登录
        if (!checkLogin(true)) return;
        clubName = nameEdit.getText().toString().trim();
        clubDesc = descEdit.getText().toString().trim();

        // Lengths are counted in Java chars after trimming. A 1-char name fails the range check
        // and a 2-char name passes; a description needs 10 to 200 chars.
        if (StringUtils.isBlank(clubName))
        {
            ToastUtils.showWithDuration(
                                        context,
                                        "请填写车友会名称！",
                                        0);
        }
        else if (clubName.length() < 2 || clubName.length() > 50)
        {
            ToastUtils.showWithDuration(
                                        context,
                                        "车友会名称必须为3至50个字！",
                                        0);
        }
        else if (StringUtils.isBlank(clubDesc))
        {
            ToastUtils.showWithDuration(
                                        context,
                                        "请填写车友会介绍！",
                                        0);
        }
        else if (clubDesc.length() < 10 || clubDesc.length() > 200)
        {
            ToastUtils.showWithDuration(
                                        context,
                                        "车友会介绍必须为10至200个字！",
                                        0);
        }
        else if (cityView.getTag() == null || (long) cityView.getTag() == -1)
        {
            ToastUtils.showWithDuration(
                                        context,
                                        "请选择城市！",
                                        0);
        }
        else if (carModelView.getTag() == null || (long) carModelView.getTag() == -1)
        {
            ToastUtils.showWithDuration(
                                        context,
                                        "请选择车型！",
                                        0);
        }
        else
        {
            Intent intent = new Intent(context, DrivingClubCreateStepTwoActivity.class);
            intent.putExtra("intent_club_name", clubName);
            intent.putExtra("intent_club_desc", clubDesc);
            // The stored Long ids are unboxed again for the extras. Tags are passed only when a
            // tag result has stored a non-null array.
            intent.putExtra("intent_city_id", (long) cityView.getTag());
            intent.putExtra("intent_car_model_id", (long) carModelView.getTag());
            if (tagView.getTag() != null)
                intent.putExtra("intent_tag", (String[]) tagView.getTag());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            switch (requestCode)
            {
                case 110:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        String city = "";
                        long cityCode = -1;
                        // A missing City leaves id -1 and an empty label, which submitClub then
                        // rejects.
                        City selectedCity = data.getParcelableExtra("intent_city");
                        if (selectedCity != null)
                        {
                            city = selectedCity.getName();
                            cityCode = selectedCity.getId();
                        }
                        cityView.setTag(cityCode);
                        cityView.setText(city);
                    }
                    break;

                case 100:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        CarBrand carBrand = data.getParcelableExtra("intent_car_brand");
                        CarModel carModel = data.getParcelableExtra("intent_car_model");
                        String label = "";
                        long id = -1;
                        if (carModel != null)
                        {
                            id = carModel.getId();
                            label = carModel.getModel();
                            // With both a brand and a model the label reads brand, dash, model;
                            // for example brand "A" and model "B" give "A-B". Without a model the
                            // id stays -1 and the label is empty.
                            if (carBrand != null) label = carBrand.getName() + "-" + label;
                        }
                        carModelView.setTag(id);
                        carModelView.setText(label);
                    }
                    break;

                case 111:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        String[] tags = null;
                        if (data.hasExtra("intent_tag"))
                        {
                            tags = data.getStringArrayExtra("intent_tag");
                            LogUtils.logInfo("DrivingClubCreateStepOneActivity", "tags="+tags.toString());
                        }
                        String tag = "";
                        // The tags are joined with spaces for display. The array itself is kept in
                        // the view's tag so that onClick can pass it back to SelectorTagsActivity
                        // and submitClub can forward it. When the result has no intent_tag extra,
                        // both the label and the tag are cleared.
                        if (tags != null)
                            tag = StringUtils.join(tags, " ");
                        tagView.setText(tag);
                        tagView.setTag(tags);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;

            case R.id.tv_tool:
                submitClub();
                break;

            case R.id.tv_club_city:
            {
                Intent intent = new Intent(context, CitySelectActivity.class);
                startActivityForResult(intent, 110);
            }
                break;

            case R.id.tv_club_car_model:
            {
                Intent intent = new Intent(context, CarBrandActivity.class);
                startActivityForResult(intent, 100);
            }
                break;

            case R.id.tv_club_tag:
            {
                Intent intent = new Intent(context, SelectorTagsActivity.class);
                intent.putExtra("intent_tag_TYPE",3);
                // The current tags, if any, are sent along with the picker request.
                if (tagView.getTag() != null)
                    intent.putExtra("intent_tag", (String[]) tagView.getTag());
                startActivityForResult(intent, 111);
            }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_club_create_step_one);
        // Must run after setContentView, because findViewById needs the inflated layout.
        initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
