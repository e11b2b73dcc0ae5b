/*
 * Lists the ECG recording files found on external storage in two sections, history files from
 * obrozo/Data and realtime files from obrozo/RTData, each under a title row. Swiping a row
 * sideways deletes it, and tapping it opens PlayBackActivity. onResume rebuilds the shared names
 * list through listPlayableFile and then listRTFile, and the inner adapter renders that list. A
 * row's own touch listener stores the pressed row and its position in the adapter, and the list's
 * touch listener reads them to move, delete or open that row. The filenames array, kept beside
 * names, gives the count of history rows, which separates history positions from realtime ones.
 */
package com.obrozo.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrozo.ble.TGBleManager;
import com.obrozo.entity.StateTracker;
import com.obrozo.seagull.R;
import com.obrozo.util.DataManager;
import com.obrozo.util.ExitApplication;
import com.obrozo.util.HomeKeyBroadcastReceiver;
import com.obrozo.util.SyncManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackListActivity extends CommonActivity {

    ListView listView;
    PlaybackAdapter playbackAdapter;
    private SharedPreferences share;
    private SyncManager syncManager;
    /**
     * Row texts in list order, shared with the adapter, whose constructor creates the list. File
     * rows read as the file name plus a size suffix such as "  (12KB)", and title rows hold one of
     * the two tags.
     */
    private ArrayList<String> names;
    /**
     * Bare names of the listed history files in row order, so its length is the number of history
     * rows. It stays null until a Data folder has been found.
     */
    private String[] filenames;
    ImageView img_back;
    private Dialog msgDialog;
    private DataManager dataManager;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private static final String TAG_REALTIMEECG = "Realtime ECG";
    private static final String TAG_HISTORYECG = "History ECG";
    /**
     * Row texts that are section titles. Such rows are disabled, drawn with the title layout and
     * ignored by the swipe handler.
     */
    private List<String> listTag = new ArrayList<>();
    private TextView tv_note = null;
    private TextView setting_title_tv = null;
    private Typeface fontFace = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_back_list_view);
        // init must run before setLinster, since the listeners use the views and the adapter it
        // assigns.
        init();
        // Paired with removeActivity in onDestroy.
        ExitApplication.getInstance().addActivity(this);
        setLinster();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both folders are listed again on each resume, history first, because the index
        // arithmetic in the touch handler depends on that order. Without storage the list is empty.
        playbackAdapter.clear();
        if (getSDPath() != null) {
            listPlayableFile();
            listRTFile();
        }
        playbackAdapter.notifyDataSetChanged();
    }

    public void setLinster() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Swipe and tap handling for the whole list. It acts only while the adapter holds a
        // selected row. A row's own listener stores that row on ACTION_DOWN, and delete or cancel
        // clears it again on ACTION_UP. Title rows are skipped.
        listView.setOnTouchListener(new View.OnTouchListener() {
            private View selectedView;
            private boolean isOnclick = false;
            private float oldX;
            private float oldY;
            private float downY;
            // Distance in pixels the finger may move up or down before a press stops counting as a
            // tap.
            private final int touchSlop = ViewConfiguration.get(PlaybackListActivity.this).getScaledTouchSlop();

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (playbackAdapter.getSelectedView() == null) {
                    return false;
                }
                if (listTag.contains(playbackAdapter.getItem(playbackAdapter.getSelectedItem()))) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The row is kept for the whole gesture. oldX and oldY follow each move,
                        // while downY stays at the press point.
                        selectedView = playbackAdapter.getSelectedView();
                        oldX = event.getX();
                        oldY = event.getY();
                        downY = oldY;
                        isOnclick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - oldX;
                        float dy = event.getY() - oldY;
                        // Only a mostly horizontal step moves the row. Alpha fades as 1 - |x|/200
                        // with a floor of 0.1, so it is 0.5 at x = 100, 0.25 at the 150 delete
                        // threshold, and 0.1 from x = 180 on.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            selectedView.setX(selectedView.getX() + dx);
                            selectedView.setAlpha(
                                    Math.max(0.1f, 1 - Math.abs(selectedView.getX() / 200.0f))
                            );
                        }
                        // A drag up or down scrolls the list and is no tap.
                        if (Math.abs(event.getY() - downY) > touchSlop) {
                            isOnclick = false;
                        }
                        oldX = event.getX();
                        oldY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A row released more than 150 px from its resting x is deleted; any other
                        // row slides back. isOnclick is cleared only by this delete or by an
                        // up-down drag, so a shorter sideways drag still opens the file.
                        if (Math.abs(selectedView.getX()) > 150) {
                            // The row text, size suffix included, is what goes to the sync manager
                            // and to the dialog.
                            String fileName = (String) playbackAdapter.getItem(playbackAdapter.getSelectedItem());
                            syncManager.delPlayBackFileByName(fileName);
                            // A history row leaves filenames too, so the realtime rows still start
                            // right after the Realtime tag.
                            if (filenames != null && playbackAdapter.getSelectedItem() <= filenames.length) {
                                ArrayList<String> left = new ArrayList<String>(Arrays.asList(filenames));
                                // History rows sit at positions 1 to filenames.length, one past
                                // their array index. For example, with three history files,
                                // deleting position 2 removes filenames[1] and leaves two, so
                                // realtime rows start at 4, which matches the adapter after
                                // delete().
                                left.remove(playbackAdapter.getSelectedItem() - 1);
                                filenames = left.toArray(new String[0]);
                            }
                            // This comes after the position reads above, because it removes the
                            // row from names and clears the selected view.
                            playbackAdapter.delete();
                            // The dialog opens after the sync manager call has already run. It
                            // only decides whether the matching DataManager record is removed as
                            // well.
                            showConfirmDiag(fileName);
                            isOnclick = false;
                        } else {
                            playbackAdapter.cancel();
                        }
                        if (isOnclick) {
                            Intent intent = new Intent(PlaybackListActivity.this, PlayBackActivity.class);
                            // clickfile is the list index of the first realtime file
                            int clickfile;
                            // Without a Data folder the Realtime tag is at 0 and the files start
                            // at 1. With n history files the History tag is at 0, the files at
                            // 1..n and the Realtime tag at n+1, so realtime files start at n+2. An
                            // empty Data folder gives n = 0 and a start of 2.
                            if (filenames == null) {
                                clickfile = 2 - 1;
                            } else {
                                clickfile = filenames.length + 2;
                            }
                            if (playbackAdapter.getSelectedItem() >= clickfile) {
                                intent.putExtra("file_type", "realtime");
                            } else {
                                intent.putExtra("file_type", "record");
                            }
                            // file_name is the row text from names, so it carries the size suffix
                            // shown in the list.
                            intent.putExtra("file_name", names.get(playbackAdapter.getSelectedItem()));
                            startActivity(intent);
                        }
                        break;
                }
                // The list sees every event as well, so a drag up or down scrolls it.
                return false;
            }
        });
    }

    public void init() {
        // One typeface from the assets is loaded once and reused for the note, the title and every
        // section title row.
        fontFace = Typeface.createFromAsset(getAssets(), "fonts/steelfishrg.ttf");
        listView = (ListView) findViewById(R.id.list);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_note = (TextView) findViewById(R.id.tv_note);
        tv_note.setTypeface(fontFace);
        setting_title_tv = (TextView)findViewById(R.id.setting_title_tv);
        setting_title_tv.setTypeface(fontFace);
        playbackAdapter = new PlaybackAdapter();
        listView.setAdapter(playbackAdapter);
        // The obrozo preferences are passed to the SyncManager obtained next, together with the
        // BLE manager instance.
        share = getSharedPreferences("obrozo", Context.MODE_MULTI_PROCESS);
        syncManager = SyncManager.getInstance(this, share, TGBleManager.getInstance());
        dataManager = new DataManager(this);
    }

    /**
     * Appends the History tag and one row per non-empty file of obrozo/Data, then rebuilds
     * filenames from the same files in the same order. If the folder is missing, nothing is added
     * and filenames keeps its earlier value. If the folder is empty or unreadable, a toast shows
     * and filenames becomes empty.
     */
    private void listPlayableFile() {
        String path = getSDPath() + "/obrozo/Data/";
        int size_kb = 0;
        File filePath = new File(path);
        if (filePath.exists()) {
            playbackAdapter.addName(TAG_HISTORYECG);
            listTag.add(TAG_HISTORYECG);
            File[] files = filePath.listFiles();
            ArrayList<String> temp = new ArrayList<String>();

            // listFiles gives null for a folder that can't be read.
            if (files != null && files.length > 0) {
                for (int i = 0; i <= files.length - 1; i++) {
                    long length = files[i].length();
                    // Sizes are truncated to whole kilobytes, so 1536 bytes shows as 1KB and a
                    // 500-byte file as 0KB. Zero-length files are skipped here and are left out of
                    // filenames too.
                    size_kb = (int) (length / 1024);

                    System.out.println("size_kb====" + size_kb);
                    if (length != 0) {
                        temp.add(files[i].getName());
                        playbackAdapter.addName(files[i].getName() + "  (" + size_kb + "KB)");
                    }
                }
            } else {
                // The toast names a fixed path, not the one built from getSDPath.
                Toast.makeText(this,
                        "There are not playback data in path " + "/SDCard/obrozo/Data/", Toast.LENGTH_LONG).show();
            }
            filenames = new String[temp.size()];
            for (int i = 0; i < temp.size(); i++) {
                filenames[i] = temp.get(i);
            }
        }
    }

    /**
     * Works like listPlayableFile for obrozo/RTData and appends after the history section.
     * Realtime files are not kept in filenames, so their positions come from the history count
     * alone.
     */
    private void listRTFile() {
        String path = getSDPath() + "/obrozo/RTData/";
        int size_kb = 0;
        File filePath = new File(path);
        if (filePath.exists()) {
            playbackAdapter.addName(TAG_REALTIMEECG);
            listTag.add(TAG_REALTIMEECG);
            File[] files = filePath.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i <= files.length - 1; i++) {
                    long length = files[i].length();
                    size_kb = (int) (length / 1024);
                    if (length != 0) {
                        playbackAdapter.addName(files[i].getName() + "  (" + size_kb + "KB)");
                    }
                }
            } else {
                Toast.makeText(this,
                        "There are not playback data in path " + "/SDCard/obrozo/RTData/", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Renders names, using one layout for title rows and another for file rows. It also holds the
     * selected row and position that each row's listener sets and the list's touch listener reads.
     */
    private class PlaybackAdapter extends BaseAdapter {
        private View selectedView;
        private int selectedItem;
        private LayoutInflater mInflator;

        public PlaybackAdapter() {
            super();
            // names belongs to the activity, so the adapter has to be built before any listing
            // runs, which init arranges.
            names = new ArrayList<String>();
            mInflator = getLayoutInflater();
        }

        public void addName(String name) {
            names.add(name);

        }

        public void clear() {
            names.clear();
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int i) {
            return names.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public View getSelectedView() {
            return selectedView;
        }

        public int getSelectedItem() {
            return selectedItem;
        }

        /**
         * Removes the row at the stored position and drops the selected view, so the list listener
         * ignores events until a new row is pressed.
         */
        public void delete() {
            names.remove(selectedItem);
            notifyDataSetChanged();
            selectedView = null;
        }

        public void cancel() {
            // Animates the row back to x = 0 and full alpha.
            ObjectAnimator.ofFloat(selectedView, "x", 0).start();
            ObjectAnimator.ofFloat(selectedView, "alpha", 1).start();
            selectedView = null;
        }

        @Override
        public boolean isEnabled(int position) {
            // Title rows cannot be selected or clicked.
            if (listTag.contains(getItem(position))) {
                return false;
            }
            return super.isEnabled(position);
        }

        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View v;

            // A new view is inflated on each call, and the passed-in view is not reused.
            if (listTag.contains(names.get(i))) {
                v = mInflator.inflate(R.layout.playback_title_item, null);
                TextView tv = v.findViewById(R.id.title_name);
                tv.setText(names.get(i));
                tv.setTypeface(fontFace);
            } else {
                v = mInflator.inflate(R.layout.playback_item, null);
                TextView filename = v.findViewById(R.id.file_name);
                String name = names.get(i);
                filename.setText(name);
            }

            // Records this row as the selection on press and returns false, so the event still
            // goes on to the list's handling.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            selectedView = v;
                            selectedItem = i;
                            break;
                    }
                    return false;
                }
            });
            return v;
        }
    }

    class ViewHolder1 {
        TextView filename;
        ImageView img_item;
    }

    /**
     * Root of external storage as a string, used by both listing methods and checked in onResume.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // get root path
        }
        // null while the storage is not mounted
        return sdDir == null ? null : sdDir.toString();
    }

    @SuppressLint("InflateParams")
    private void showConfirmDiag(final String fileName) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bond, null);
        // The dialog is not cancelable, so only its two buttons close it.
        msgDialog = new Dialog(this, R.style.dialog1);
        msgDialog.setCancelable(false);
        msgDialog.setContentView(view);
        msgDialog.show();

        TextView tv_msg = view.findViewById(R.id.msg);
        tv_msg.setText(getString(R.string.msg_del_hr_data));
        ImageView but_ok = view.findViewById(R.id.img_ok_two);
        ImageView but_cancle = view.findViewById(R.id.img_cancle_two);

        but_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissDialog(msgDialog);
            }
        });

        but_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(msgDialog);
                // The record key is the first 19 characters of the row text, the length of the
                // pattern yyyy-MM-dd HH:mm:ss. A shorter name would make substring throw
                // StringIndexOutOfBoundsException. Only a delete that returns true sets the trend
                // refresh flag.
                if (dataManager.delECGRecord(fileName.substring(0, "yyyy-MM-dd HH:mm:ss".length()))) {
                    StateTracker.setRefreshHrAndHrvTrend(true);
                }
            }
        });
    }

    private void dismissDialog(Dialog dialog) {
        // Does nothing for a dialog that is null or already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        // Unregisters the receiver from onStart. Each onStart registers a new receiver and each
        // onStop removes it.
        if (mHomeKeyBroadcastReceiver != null)
            unregisterReceiver(mHomeKeyBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Monitor Home button
        mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
    }
}
