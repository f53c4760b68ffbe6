/*
 * Shows a tappable body diagram for self-diagnosis and opens SymptomListActivity with the chosen
 * body region and sex. initViews shows the male front diagram directly and wires the sex and
 * front/back radio groups. Checked-change listeners record the choice in sexFlag, direcFlag and
 * sexValue, and click listeners on the same buttons then call showView, which swaps in one of four
 * diagram layouts inflated off the main thread. Each diagram's init method attaches per-region
 * listeners that reuse one shared Intent, setting a region code and the current sexValue before
 * starting the list screen. A toolbar icon opens the same screen with only the sex.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelfDiagnosisFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled by the generated ViewBinder; it holds the current diagram, and showView clears it
     * before the next diagram is added.
     */
    @BindView(R.id.viewContainer)
    ViewGroup viewContainer;
    /**
     * Root-layout view that contains both radio groups and the four radio buttons searched for in
     * selectChanged.
     */
    public View viewMain;
    public RadioGroup rgSex;
    public RadioGroup rgDirection;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private RadioButton rbPositive;
    private RadioButton rbOpposite;
    // sexFlag为0表示男性，direcFlag为0表示正面
    int sexFlag = 0, direcFlag = 0;
    // 默认为男
    String sexValue = "男";

    @Override
    public void initViews() {
        // The root view must be set before ButterKnife.bind, because the binder looks up
        // viewContainer inside rootView.
        setRootView(inflate(R.layout.fragment_self_diagnosis));
        ButterKnife.bind(this, rootView);

        // The first diagram is inflated synchronously, without the progress dialog; it is the male
        // front, matching showView's starting state of sex 0 and direction 0.
        View view = inflate(R.layout.fragment_self_diagnosis_male1);
        viewContainer.addView(view);
        // 默认显示人体正面图片
        initViewMale1(view);
        // rgSex and rgDirection must be assigned before selectChanged runs, because that method
        // installs listeners on both fields.
        viewMain = findViewById(R.id.viewMain);
        rgSex = (RadioGroup) viewMain.findViewById(R.id.rgSex);
        rgDirection = (RadioGroup) viewMain.findViewById(R.id.rgDirection);
        // 性别、正反面选择改变
        selectChanged(viewMain);
        // Clicks, not checked changes, trigger the redraw; a RadioButton changes its checked state
        // before its click listener runs, so the flags already hold the new choice when onClick
        // reads them.
        rbMale.setOnClickListener(this);
        rbFemale.setOnClickListener(this);
        rbPositive.setOnClickListener(this);
        rbOpposite.setOnClickListener(this);

        // The toolbar icon uses a fresh Intent carrying only the sex, so no bodyPart extra reaches
        // the symptom list from here.
        getBaseActivity().setRightImg(R.drawable.fenlei, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SymptomListActivity.class);
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
    }

    /**
     * Recycles the bitmap behind an ImageView to free its pixel memory; the view must hold a
     * non-null BitmapDrawable because of the cast and getBitmap call, and the isRecycled check
     * keeps a second call from recycling again.
     */
    private void releaseImageViewResouce(ImageView imageView) {
        if (imageView != null) {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The fragment issues no requests; the override is empty.
     */
    @Override
    public void initRQs() {

    }

    /**
     * One Intent is shared by every region listener in all four diagrams; each click resets its
     * target class and overwrites both the bodyPart and sexValue extras, so no value from an
     * earlier click carries into the next launch.
     */
    Intent intent = new Intent();

    /**
     * Male front view with ten regions, each mapped to its own body-part code; for example tapping
     * ivHead sends bodyPart "02". sexValue is read when the click happens, not when the listener
     * is attached. Every id must exist in the inflated layout, or setOnClickListener is called on
     * null.
     */
    private void initViewMale1(View view) {

        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("sexValue", sexValue);
                intent.putExtra("bodyPart", "08");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivWaist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "14");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBelly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "12");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivEngender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "16");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivChest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "11");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "09");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });

    }

    /**
     * Male back view with eight regions: ivBack and hips take the place of the front's ivChest,
     * ivWaist, ivBelly and ivEngender and send codes "13" and "15". The hips region is looked up
     * by R.id.hips here, whereas the female back uses R.id.ivHips.
     */
    private void initViewMale2(View view) {

        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "08");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "13");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "09");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.hips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "15");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });

    }

    /**
     * Female front view with the same ten regions and codes as the male front, in a different
     * order. The codes depend only on the region, since the sex travels separately in sexValue.
     */
    private void initViewFemale1(View view) {

        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "08");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivChest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "11");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "09");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivWaist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "14");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBelly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "12");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivEngender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "16");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });

    }

    /**
     * Female back view with the same eight regions and codes as the male back, except that hips
     * are found by R.id.ivHips.
     */
    private void initViewFemale2(View view) {

        view.findViewById(R.id.ivHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "02");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivNeck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "08");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "13");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLimb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "09");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "10");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivHips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "15");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivLegs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "17");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.ivFoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SymptomListActivity.class);
                intent.putExtra("bodyPart", "18");
                intent.putExtra("sexValue", sexValue);
                startActivity(intent);
            }
        });

    }

    /**
     * Finds the four radio buttons inside the given view and installs listeners on rgSex and
     * rgDirection, which must already be set. The listeners only update state; redrawing is left
     * to onClick.
     */
    private void selectChanged(View view) {
        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
        rbPositive = (RadioButton) view.findViewById(R.id.rbPositive);
        rbOpposite = (RadioButton) view.findViewById(R.id.rbOpposite);

        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Ids other than the two sex buttons leave the flags unchanged. For example,
                // choosing rbFemale sets sexFlag to 1 and sexValue to the female string, and the
                // next region tap sends that value.
                switch (checkedId) {
                    case R.id.rbMale:
                        rbMale.setChecked(true);
                        rbFemale.setChecked(false);
                        sexFlag = 0;
                        sexValue = "男";
                        break;
                    case R.id.rbFemale:
                        rbMale.setChecked(false);
                        rbFemale.setChecked(true);
                        sexFlag = 1;
                        sexValue = "女";
                        break;
                }

            }
        });
        rgDirection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // rbOpposite yields direcFlag 1, which showView pairs with sexFlag to choose a
                // back layout; rbPositive resets it to 0.
                switch (checkedId) {
                    case R.id.rbPositive:
                        rbPositive.setChecked(true);
                        rbOpposite.setChecked(false);
                        direcFlag = 0;
                        break;
                    case R.id.rbOpposite:
                        rbPositive.setChecked(false);
                        rbOpposite.setChecked(true);
                        direcFlag = 1;
                        break;
                }

            }
        });

    }

    /**
     * Receives the inflated view on the Android main thread, where it can be attached to
     * viewContainer.
     */
    interface InflateViewCallBack {
        void getView(View view);
    }

    /**
     * Inflates layoutId on an RxJava io thread and delivers the result to callBack on the Android
     * main thread. RxJava calls the subscriber's onStart when subscribe is invoked, on the
     * caller's thread, which shows the progress dialog; onCompleted, which runs after onNext has
     * handed over the view, hides it.
     */
    private void inflateView(final int layoutId, final InflateViewCallBack callBack) {
        Observable<View> observable = Observable.create(new Observable.OnSubscribe<View>() {
            @Override
            public void call(Subscriber<? super View> subscriber) {
                View view = inflate(layoutId);
                subscriber.onStart();
                subscriber.onNext(view);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io());
        observable.subscribe(new Subscriber<View>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(View view) {
                // With a null callback the inflation and the progress dialog still run, but the
                // view is discarded.
                if (callBack != null) {
                    callBack.getView(view);
                }
            }
        });

    }

    /**
     * Sex and side last requested from showView; both start at 0 because initViews shows the male
     * front directly.
     */
    int curSexId = 0, curDirectionId = 0;

    private void showView(int sexId, int directionId) {
        // Repeated clicks on an already selected button end here. For example, with the male front
        // shown, tapping rbMale calls showView(0, 0) and nothing is reloaded.
        if (curSexId == sexId && curDirectionId == directionId) {
            return;
        } else {
            // The stored ids change before the inflation finishes, so a second click for the same
            // choice while loading is also ignored.
            curSexId = sexId;
            curDirectionId = directionId;
            viewContainer.getChildAt(0);
            // The old diagram is removed immediately; the new one is added only when the
            // background inflation delivers it.
            viewContainer.removeAllViews();
            // Pairs map to layouts: (0,0) male front, (0,1) male back, (1,0) female front, (1,1)
            // female back. Any other pair adds nothing and leaves the container empty.
            if (sexId == 0 && directionId == 0) {
                inflateView(R.layout.fragment_self_diagnosis_male1, new InflateViewCallBack() {
                    @Override
                    public void getView(View view) {
                        // Each callback attaches its view first and then wires that diagram's
                        // region listeners, which are searched only inside that view.
                        viewContainer.addView(view);
                        initViewMale1(view);
                    }
                });
            } else if (sexId == 0 && directionId == 1) {
                inflateView(R.layout.fragment_self_diagnosis_male2, new InflateViewCallBack() {
                    @Override
                    public void getView(View view) {
                        viewContainer.addView(view);
                        initViewMale2(view);
                    }
                });
            } else if (sexId == 1) {
                if (directionId == 0) {
                    inflateView(R.layout.fragment_self_diagnosis_female1, new InflateViewCallBack() {
                        @Override
                        public void getView(View view) {
                            viewContainer.addView(view);
                            initViewFemale1(view);
                        }
                    });
                } else if (directionId == 1) {
                    inflateView(R.layout.fragment_self_diagnosis_female2, new InflateViewCallBack() {
                        @Override
                        public void getView(View view) {
                            viewContainer.addView(view);
                            initViewFemale2(view);
                        }
                    });
                }
            }
        }


    }

    @Override
    public void onClick(View v) {

        // All four buttons take the same path because the flags already reflect the new choice.
        // For example, tapping rbOpposite while male is selected calls showView(0, 1), which loads
        // the male back layout.
        switch (v.getId()) {

            case R.id.rbMale:
                showView(sexFlag, direcFlag);
                break;
            case R.id.rbFemale:
                showView(sexFlag, direcFlag);
                break;
            case R.id.rbPositive:
                showView(sexFlag, direcFlag);
                break;
            case R.id.rbOpposite:
                showView(sexFlag, direcFlag);
                break;

            default:
                break;
        }

    }
}
