/*
 * Picks pictures from the device's media store. onCreate reads the limits and the starting ticks,
 * then shows ImageGridFragment. The grid reports taps back to onImageClick, or to openCamera for
 * the camera cell, and reads resultList to draw each tick. The chosen paths come back through
 * finishWithResult, either on the commit button, on a single-mode tap, or right after a camera
 * shot. The two fragments are kept in static fields that the activity, the back handling and
 * onDestroy all share.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mars.multiimageselector.R;

import java.util.ArrayList;

/**
 * Picks pictures stored on the device. Extras: "show_camera" (a first cell that takes a new
 * picture), "max_select_count", "select_count_mode" (0 one picture, 1 several) and
 * "default_list" (paths ticked at the start). The paths picked come back with RESULT_OK as the
 * string list "select_result". "预览" shows the ticked pictures in MultiImagePreviewFragment.
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /**
     * Request code that marks the camera's answer in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;

    /**
     * Static, so they outlive a single activity object; onDestroy clears both.
     */
    public static Fragment multiImageSelectorFragment;
    public static MultiImagePreviewFragment multiImagePreviewFragment;

    /**
     * Paths ticked so far, in tick order, and the list returned to the caller.
     */
    private final ArrayList<String> resultList = new ArrayList<>();
    private int maxCount;
    private int mode;
    private boolean showCamera;
    private Uri cameraUri;
    private TextView btnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        // After a restore, the ticks saved in onSaveInstanceState take precedence over the default
        // list from the intent.
        ArrayList<String> defaults = savedInstanceState != null
                ? savedInstanceState.getStringArrayList(EXTRA_RESULT)
                : intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        // In single mode the default list is ignored, so the picker always starts empty there.
        if (defaults != null && mode == MODE_MULTI) {
            resultList.addAll(defaults);
        }
        btnCommit = (TextView) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        findViewById(R.id.btn_preview).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // In single mode a tap returns at once, so the commit and preview buttons have no use and
        // are hidden.
        if (mode == MODE_SINGLE) {
            btnCommit.setVisibility(View.GONE);
            findViewById(R.id.btn_preview).setVisibility(View.GONE);
        }
        updateCommitText();
        // After a restore, the fragment manager has already recreated the grid, so it is found by
        // its tag instead of being added a second time.
        if (savedInstanceState == null) {
            multiImageSelectorFragment = new ImageGridFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.image_grid_container, multiImageSelectorFragment, "image_grid").commit();
        } else {
            multiImageSelectorFragment = getSupportFragmentManager().findFragmentByTag("image_grid");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_RESULT, resultList);
    }

    ArrayList<String> getResultList() {
        return resultList;
    }

    boolean isShowCamera() {
        return showCamera;
    }

    /** A tap on a picture: returns it in single mode, else ticks or unticks it (up to the maximum). */
    void onImageClick(String path) {
        if (mode == MODE_SINGLE) {
            resultList.clear();
            resultList.add(path);
            finishWithResult();
            return;
        }
        // A second tap on a ticked picture unticks it; the limit is only checked when adding.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            resultList.add(path);
        }
        updateCommitText();
    }

    void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can take pictures, no row is inserted and nothing starts.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty media store row is created first, and its uri is given to the camera app as the
        // place to write the shot.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the shot was cancelled or failed, the empty row made in openCamera is deleted and the
        // uri dropped.
        if (requestCode == REQUEST_CAMERA && resultCode != Activity.RESULT_OK && cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && cameraUri != null) {
            String path = pathOf(cameraUri);
            if (path != null) {
                // In single mode the shot replaces any earlier choice. In multi mode it is
                // appended to the ticks, and either way the result returns at once.
                if (mode == MODE_SINGLE) {
                    resultList.clear();
                }
                resultList.add(path);
                finishWithResult();
            }
        }
    }

    private String pathOf(Uri uri) {
        // The uri is turned back into a file path through the DATA column. A missing cursor or an
        // empty row gives null, and then no result is returned.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void updateCommitText() {
        // Shows the ticked count over the maximum, e.g. 3 of 9.
        btnCommit.setText("完成(" + resultList.size() + "/" + maxCount + ")");
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_commit) {
            // Committing with nothing ticked does nothing.
            if (!resultList.isEmpty()) {
                finishWithResult();
            }
        } else if (id == R.id.btn_preview) {
            // A preview already open blocks a second one.
            if (!resultList.isEmpty() && multiImagePreviewFragment == null) {
                multiImagePreviewFragment = new MultiImagePreviewFragment();
                Bundle args = new Bundle();
                // The preview gets a copy, so later ticks in the grid do not change its list.
                args.putStringArrayList("resultlist", new ArrayList<>(resultList));
                multiImagePreviewFragment.setArguments(args);
                // The grid is hidden rather than removed, so its scroll position and ticks survive
                // the preview.
                getSupportFragmentManager().beginTransaction().hide(multiImageSelectorFragment)
                        .add(R.id.image_grid_container, multiImagePreviewFragment).commit();
            }
        } else if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview and clears the field, so the next back press cancels
        // the picker.
        if (multiImagePreviewFragment != null) {
            multiImagePreviewFragment.removeFrag();
            multiImagePreviewFragment = null;
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        multiImagePreviewFragment = null;
        multiImageSelectorFragment = null;
    }

    /**
     * The grid of the device's pictures, newest first, behind an optional camera cell.
     */
    public static class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

        private final ArrayList<String> images = new ArrayList<>();
        private BaseAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridView grid = (GridView) inflater.inflate(R.layout.fragment_multi_image_grid, container, false);
            // All pictures in external storage, newest first, read once each time the view is
            // created.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    images.add(cursor.getString(0));
                }
                cursor.close();
            }
            adapter = new GridAdapter();
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
            return grid;
        }

        private MultiImageSelectorActivity host() {
            return (MultiImageSelectorActivity) getActivity();
        }

        /**
         * The grid holds one leading cell for the camera when it is shown; every position is
         * offset by this count.
         */
        private int cameraCells() {
            return host().isShowCamera() ? 1 : 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < cameraCells()) {
                host().openCamera();
            } else {
                host().onImageClick(images.get(position - cameraCells()));
                // Redraws the grid so the tick shown on each cell follows resultList.
                adapter.notifyDataSetChanged();
            }
        }

        /** The picture at path, decoded at about size pixels wide. */
        private static android.graphics.Bitmap thumbnail(String path, int size) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A picture 3000 wide shown in cells about 360 wide decodes at one eighth. The inner
            // max avoids division by zero before the grid has a width, and the outer max keeps the
            // sample at least 1.
            options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, size));
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }

        private class GridAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return images.size() + cameraCells();
            }

            @Override
            public Object getItem(int position) {
                // Null marks the camera cell; getView uses this to switch the cell's look.
                return position < cameraCells() ? null : images.get(position - cameraCells());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are reused, so every field below is set on each call, not only on the
                // first.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_multi_image, parent, false);
                }
                ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
                CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_select);
                TextView camera = (TextView) convertView.findViewById(R.id.tv_camera);
                String path = (String) getItem(position);
                // The camera label and the checkbox are toggled on each call, because a reused
                // view may have been the other kind of cell.
                camera.setVisibility(path == null ? View.VISIBLE : View.GONE);
                check.setVisibility(path == null ? View.GONE : View.VISIBLE);
                if (path == null) {
                    image.setImageDrawable(null);
                } else {
                    image.setImageBitmap(thumbnail(path, parent.getWidth() / 3));
                    check.setChecked(host().getResultList().contains(path));
                }
                return convertView;
            }
        }
    }
}
