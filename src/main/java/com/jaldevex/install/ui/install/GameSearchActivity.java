/*
 * Searches a game catalogue by keyword and shows paged results that can be opened, downloaded,
 * paused, resumed, installed or launched. A query from the launching intent or the Enter key goes
 * to search, which runs a request on the network executor; the reply comes back to SearchHandler
 * as a message whose code says whether it replaces or extends the results. The JSON is parsed into
 * resultList, which holds everything shown so far, and pageList, which holds the latest batch;
 * after a half-second delay loadPage hands the batch to the adapter. The same handler is given to
 * DownloadManager, and download changes and returning screens end in updateView, which refreshes
 * the download badge and each row's status from the manager.
 */
package com.jaldevex.install.ui.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.jaldevex.install.data.GameItemData;
import com.jaldevex.install.data.GameSearchChannel;
import com.jaldevex.install.data.GameSearchData;
import com.jaldevex.install.data.downloaddata;
import com.jaldevex.install.ui.WebActivity;
import com.jaldevex.install.ui.home.DetailPageActivity;
import com.jaldevex.install.ui.home.EmulatorDetailPageActivity;
import com.jaldevex.install.ui.home.h5game.H5DetailActivity;
import com.xiawaninstall.tool.R;

import app.ui.base.BaseActivity;
import app.ui.base.UnsupportedFlag;
import app.install.core.adapter.SearchResultAdapter;
import e.a.a.executor.AppExecutors;
import app.game.install.DownloadManager;
import e.a.a.launcher.EmulatorLauncher;
import app.network.RequestThread;
import app.network.StatsReporter;
import app.download.task.DownloadCallback;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSearchActivity extends BaseActivity {
    /**
     * Holds all results of the current search in display order. Item clicks index it by adapter
     * position, so it has to stay in step with the adapter's data.
     */
    public final ArrayList<GameSearchData> resultList = new ArrayList<>();
    /**
     * Holds only the batch parsed from the latest response. loadPage moves it into the adapter and
     * empties it, and its size compared with resultList tells a first batch from a later one.
     */
    public final List<GameSearchData> pageList = new ArrayList<>();
    /**
     * Installs finished downloads; the other callbacks are empty or defer to the interface
     * defaults.
     */
    public final DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onStart(String url) {

        }

        @Override
        public void onPause(String url) {
            DownloadCallback.super.onPause(url);
        }

        @Override
        public void onWait(String url) {

        }

        @Override
        public void onProgress(String fileName, long tempFileSize, float progress) {

        }

        @Override
        public void onComplete(String url, String filePath) {
            // Only a download recorded with source NORMAL is installed and reported; a URL with no
            // record, or a record with another source, is ignored.
            downloaddata data = DownloadManager.getInstance().getDownload(url);
            if (data != null && data.sources == downloaddata.Sources.NORMAL) {
                DownloadManager.getInstance().install(GameSearchActivity.this, data);
                StatsReporter.INSTANCE.reportInstall(data.gameid, data.name);
            }
        }

        @Override
        public void onError(String url, String filePath) {
            DownloadCallback.super.onError(url, filePath);
        }

    };
    public XRecyclerView recyclerView;
    public SearchResultAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public EditText searchInput;
    public TextView searchNumView;
    public TextView downloadCountView;
    public ImageView clearButton;
    /**
     * Holds a SearchHandler created on the main thread in onCreate, so it binds to that thread's
     * looper and handles messages sent from any thread on the UI thread.
     */
    public Handler handler;
    /**
     * Holds the 1-based page of the last request. onLoadMore and loadPage step it up before
     * asking, and a failed or empty page steps it back.
     */
    public int page = 1;
    /**
     * Holds the page count handed to the recycler view. 999 stands for no known limit until an
     * empty page sets it to the last page that had data.
     */
    public int totalCount = 999;
    public String keyword = "";
    public String channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysearch);
        // The handler must exist before initViews runs, because initViews hands it to
        // DownloadManager.
        handler = new SearchHandler(this);
        initViews();
        String searchWords = getIntent().getStringExtra("search");
        channel = getIntent().getStringExtra("channel");
        // Without a preset query the box just takes focus. With one, a first-page search with code
        // 3 starts at once.
        if (TextUtils.isEmpty(searchWords)) {
            searchInput.requestFocus();
        } else {
            searchInput.setText(searchWords);
            page = 1;
            keyword = searchWords;
            search(page, keyword, 3);
        }

    }

    public final void initViews() {
        findViewById(R.id.left).setOnClickListener(this::onBackClick);
        searchNumView = findViewById(R.id.text_searchnum);
        clearButton = findViewById(R.id.cancers);
        searchNumView.setText("0");
        searchInput = findViewById(R.id.et_search);
        setupSearchInput();
        LinearLayout downloadButton = findViewById(R.id.rl_download);
        downloadButton.setOnClickListener(this::openDownloads);
        // INVISIBLE hides the downloads button but keeps its space in the layout.
        if (UnsupportedFlag.INSTANCE.isDisabled()) {
            downloadButton.setVisibility(View.INVISIBLE);
        }
        recyclerView = findViewById(R.id.game_recycler);
        refreshLayout = findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        setupRecycler();
        registerDownloadListener();
        downloadCountView = findViewById(R.id.tv_download_number);
        // The badge shows the number of running downloads and leaves the layout at zero;
        // updateView and onActivityResult repeat this same check.
        int activeDownloads = DownloadManager.getInstance().getDownloadingCount();
        if (activeDownloads > 0) {
            downloadCountView.setVisibility(View.VISIBLE);
            downloadCountView.setText(String.valueOf(activeDownloads));
        } else {
            downloadCountView.setVisibility(View.GONE);
        }
        clearButton.setOnClickListener(this::onClearClick);
    }

    public final void registerDownloadListener() {
        DownloadManager.getInstance().setHandler(handler);
    }

    public final void setupRecycler() {
        // The adapter is created only on the first call, so a repeated call keeps the existing
        // adapter and its data.
        if (adapter == null) {
            adapter = new SearchResultAdapter(this);
        }
        adapter.setHasStableIds(true);
        recyclerView.verticalLayoutManager(this).setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setRecItemClick(new RecyclerItemCallback<GameSearchData, SearchResultAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int pos, GameSearchData data, int type, SearchResultAdapter.ViewHolder holder) {
                // The channel comes from the clicked data, but the URL, id and status changes use
                // the resultList entry at the same position.
                GameSearchData fromList = resultList.get(pos);
                // 0: click on the item's action, 2: click that opens the detail page
                switch (type) {
                    case 0:
                        // Online games open their URL in the web view. Emulator and app entries
                        // follow one shared flow that differs only in what happens to a finished
                        // file.
                        switch (data.getChannel()) {
                            case ONLINE_MOBILE:
                            case ONLINE_PC:
                                WebActivity.Companion.launch(GameSearchActivity.this, fromList.getUrl());
                                break;
                            case EMULATOR:
                                // The download record for this URL decides the action. A non-empty
                                // file path means the download has finished, so the game launches.
                                // Otherwise downtype 1 leads to a pause and row status 2, and
                                // downtype 2 to a resume and row status 1; any other downtype does
                                // nothing.
                                downloaddata emulatorDownload = DownloadManager.getInstance().getDownload(fromList.getUrl());
                                if (emulatorDownload != null) {
                                    if (!emulatorDownload.filepath.isEmpty()) {
                                        EmulatorLauncher.INSTANCE.launchGame(GameSearchActivity.this, emulatorDownload.type, emulatorDownload.filepath);
                                    } else {
                                        switch (emulatorDownload.downtype) {
                                            case 1:
                                                fromList.setDownloadStatus(2);
                                                adapter.notifyDataSetChanged();
                                                DownloadManager.getInstance().pauseDownload(emulatorDownload.downurl);
                                                break;
                                            case 2:
                                                fromList.setDownloadStatus(1);
                                                adapter.notifyDataSetChanged();
                                                DownloadManager.getInstance().resumeDownload(emulatorDownload.downurl);
                                                break;
                                        }
                                    }
                                } else {
                                    // With no record, an entry without a URL opens its detail
                                    // page, a downloadable one starts a download, and any other
                                    // entry opens its URL in an outside viewer.
                                    if (TextUtils.isEmpty(fromList.getUrl())) {
                                        EmulatorDetailPageActivity.Launcher.start(GameSearchActivity.this, fromList.toEmulatorGameItemData(), "搜索", 30000);
                                    } else if (fromList.isDown()) {
                                        // An empty reply from startDownload sends message 1, which
                                        // refreshes every row's status. A non-empty reply is shown
                                        // to the user as a long toast.
                                        String msg = DownloadManager.getInstance().startDownload(handler, fromList.toDownloadData());
                                        if (TextUtils.isEmpty(msg)) {
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            Toast.makeText(GameSearchActivity.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fromList.getUrl()));
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case APP:
                                // Same flow as the emulator branch, except that a finished file is
                                // installed through DownloadManager instead of launched.
                                downloaddata appDownload = DownloadManager.getInstance().getDownload(fromList.getUrl());
                                if (appDownload != null) {
                                    if (!appDownload.filepath.isEmpty()) {
                                        DownloadManager.getInstance().install(GameSearchActivity.this, appDownload);
                                    } else {
                                        switch (appDownload.downtype) {
                                            case 1:
                                                fromList.setDownloadStatus(2);
                                                adapter.notifyDataSetChanged();
                                                DownloadManager.getInstance().pauseDownload(appDownload.downurl);
                                                break;
                                            case 2:
                                                fromList.setDownloadStatus(1);
                                                adapter.notifyDataSetChanged();
                                                DownloadManager.getInstance().resumeDownload(appDownload.downurl);
                                                break;
                                        }
                                    }
                                } else {
                                    if (TextUtils.isEmpty(fromList.getUrl())) {
                                        // tryToGameItemData can return null, and then the click
                                        // does nothing.
                                        GameItemData item = fromList.tryToGameItemData();
                                        if (item != null) {
                                            DetailPageActivity.launcher.start(GameSearchActivity.this, item, "搜索", 30000);
                                        }
                                    } else if (fromList.isDown()) {
                                        String msg = DownloadManager.getInstance().startDownload(handler, fromList.toDownloadData());
                                        if (TextUtils.isEmpty(msg)) {
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            Toast.makeText(GameSearchActivity.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fromList.getUrl()));
                                        startActivity(intent);
                                    }
                                }
                                break;
                        }
                        break;
                    case 2:
                        // Detail clicks on online mobile and PC games pass 0 and 1 to the H5
                        // detail page, along with the item id as a string.
                        switch (data.getChannel()) {
                            case ONLINE_MOBILE:
                                H5DetailActivity.Navigator.start(GameSearchActivity.this, 0, String.valueOf(fromList.getId()));
                                break;
                            case ONLINE_PC:
                                H5DetailActivity.Navigator.start(GameSearchActivity.this, 1, String.valueOf(fromList.getId()));
                                break;
                            case EMULATOR:
                                EmulatorDetailPageActivity.Launcher.start(GameSearchActivity.this, fromList.toEmulatorGameItemData(), "搜索", 30000);
                                break;
                            case APP:
                                DetailPageActivity.launcher.start(GameSearchActivity.this, fromList.tryToGameItemData(), "搜索", 30000);
                                break;
                        }
                        break;
                }
            }
        });

        recyclerView.setOnRefreshAndLoadMoreListener(new XRecyclerView.OnRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore(int page) {
                // The page argument from the library is not used. The activity's own counter is
                // advanced, and code 2 makes the reply append to the current rows.
                GameSearchActivity.this.page++;
                search(GameSearchActivity.this.page, keyword, 2);
            }
        });
        recyclerView.useDefLoadMoreView();
        recyclerView.horizontalDivider(R.color.comment_gray, R.dimen.divider_height);
    }

    private void openDownloads(View view) {

        Intent intent = new Intent();
        intent.setClass(this, DownloadTasksActivity.class);
        // Request code 111 makes onActivityResult rebuild every row's status when the downloads
        // screen closes.
        startActivityForResult(intent, 111);
    }

    public final void setupSearchInput() {
        // Losing focus hides the soft keyboard.
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Pressing Enter in the box starts a search.
        searchInput.setOnKeyListener(this::onSearchKey);
    }

    private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
        // Only the key release counts, so one press of Enter searches once instead of on both key
        // down and key up.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_UP) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            // Input made only of whitespace counts as empty and shows a toast instead of
            // searching.
            String word = searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(word)) {
                Toast.makeText(getApplicationContext(), "输入框为空，请输入", Toast.LENGTH_SHORT)
                        .show();
            } else {
                page = 1;
                this.keyword = word;
                search(page, word, 3);
            }
        }
        // Returning false also passes the key event on to the default handling.
        return false;
    }

    private void onBackClick(View view) {
        finish();
    }

    public final void search(int page, String keyword, int what) {
        // An empty keyword returns before page or keyword change, and no request is sent.
        if (keyword.equals("")) {
            return;
        }
        this.page = page;
        this.keyword = keyword;
        RequestThread thread = new RequestThread(handler);
        // The code is 3 for a new search and 2 for a further page, matching the handler cases that
        // replace or append results.
        thread.prepareSearch(what, keyword, this.page, channel);
        // The request runs on the network executor, and its reply comes back through handler.
        AppExecutors.getInstance().getNetExecutor().execute(thread);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the downloads screen and 30000 the detail pages opened from here. Both can change
        // download states, so the rows are refreshed without a new request.
        if (requestCode == 111 || requestCode == 30000) {
            updateView(false);
        } else if (requestCode == 20000) {
            // 20000 follows a request for the permission to install unknown apps. On Android 8.0
            // and later a granted permission installs each pending entry, and a missing one shows
            // a toast that install failed. On older versions nothing happens.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                final boolean canInstall = getPackageManager().canRequestPackageInstalls();
                if (canInstall) {
                    DownloadManager.getInstance().getPendingInstalls().forEach(this::installApk);
                } else {
                    Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
            // Any other request code only refreshes the download badge.
            int activeDownloads;
            downloadCountView = findViewById(R.id.tv_download_number);
            activeDownloads = DownloadManager.getInstance().getDownloadingCount();
            if (activeDownloads > 0) {
                downloadCountView.setVisibility(View.VISIBLE);
                downloadCountView.setText(String.valueOf(activeDownloads));
            } else {
                downloadCountView.setVisibility(View.GONE);
            }
        }
    }

    public final void updateView(boolean refresh) {
        int activeDownloads;
        activeDownloads = DownloadManager.getInstance().getDownloadingCount();
        if (activeDownloads > 0) {
            downloadCountView.setVisibility(View.VISIBLE);
            downloadCountView.setText(String.valueOf(activeDownloads));
        } else {
            downloadCountView.setVisibility(View.GONE);
        }
        // Each row's status becomes the downtype of the download record for its URL, or 0 when
        // there is no record.
        for (int i = 0; i < resultList.size(); ++i) {
            GameSearchData data = resultList.get(i);
            downloaddata download = DownloadManager.getInstance().getDownload(data.getUrl());
            if (download != null) {
                data.setDownloadStatus(download.downtype);
            } else {
                data.setDownloadStatus(0);
            }
        }
        // After a new response loadPage fills the adapter; otherwise the existing rows are only
        // redrawn.
        if (refresh) {
            loadPageDelayed(page);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The counter shows every row loaded so far, not a total reported by the server.
        searchNumView.setText(String.valueOf(resultList.size()));
    }

    private void installApk(String url, String[] filepath) {
        // Pending entries with an empty URL are skipped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadManager.getInstance().installPending(this, url, filepath);
    }

    public final void replaceResults(String text) {
        // Empty text leaves the current results alone. Resetting totalCount lets a new search page
        // past a limit set by the previous search.
        if (text.isEmpty()) return;
        totalCount = 999;
        resultList.clear();
        pageList.clear();
        parseResults(text);
        updateView(true);
    }

    public final void appendResults(String text) {
        if (text.isEmpty()) return;
        // Earlier results are kept. Only the batch buffer is cleared before parsing.
        pageList.clear();
        parseResults(text);
        updateView(true);
    }

    public final void parseResults(String text) {
        try {
            // A false status, or a missing data or list field, leaves both lists unchanged.
            JSONObject jsonObject = new JSONObject(text);
            boolean isok = jsonObject.getBoolean("status");
            if (isok && jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("list")) {
                    JSONArray list = data.getJSONArray("list");
                    // An empty list means the server has nothing at this page, so page is stepped
                    // back and becomes the last page: no more load-more or automatic next page.
                    if (list.length() == 0) {
                        page--;
                        totalCount = page;
                        return;
                    }
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        GameSearchData searchData = new GameSearchData();
                        // The getters throw JSONException on a missing or mistyped field, which
                        // ends the loop; items parsed before it stay in both lists. gamesize is
                        // optional and becomes an empty string when absent.
                        searchData.setTitle(item.getString("title"));
                        searchData.setImg(item.getString("cover"));
                        // The channel is derived from the channel and pid numbers together.
                        searchData.setChannel(GameSearchChannel.getChannel(item.getInt("channel"), item.getInt("pid")));
                        searchData.setUrl(item.getString("free"));
                        searchData.setDown(item.getBoolean("isdown"));
                        searchData.setSize(item.optString("gamesize"));
                        searchData.setId(item.getInt("id"));
                        searchData.setType(item.getString("type"));
                        resultList.add(searchData);
                        pageList.add(searchData);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs half a second after a response. A first batch replaces the adapter's data and later
     * batches append to it (an empty one adds nothing).
     */
    private void loadPage(int page) {
        // Example: a first page of 8 items leaves resultList at 8 and pageList at 8, so setData is
        // used. A second page of 10 makes it 18 against 10, so addData is used.
        if (resultList.size() > pageList.size()) {
            adapter.addData(pageList);
        } else {
            adapter.setData(pageList);
        }
        pageList.clear();
        // Gives the recycler view the current page and the page count, which governs further
        // load-more calls.
        recyclerView.setPage(page, totalCount);
        refreshLayout.setRefreshing(false);
        // fetch the next page right away when the first one is short
        if (this.page == 1 && resultList.size() < 10 && totalCount > 1) {
            // Example: a first page of 8 items with page 1 and totalCount 999 requests page 2. If
            // page 2 comes back empty, parseResults steps page back to 1 and sets totalCount to 1,
            // so this check fails and fetching stops.
            search(++this.page, keyword, 2);
        }
    }

    public final void loadPageDelayed(int page) {
        // The page value is captured when the task is posted, and the batch reaches the adapter
        // 500 ms later.
        recyclerView.postDelayed(() -> loadPage(page), 500);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onRefresh() {
        // Pull-to-refresh only resets the list view, redraws the rows and stops the spinner; it
        // sends no new request.
        recyclerView.onRefresh();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    private void onClearClick(View view) {
        finish();
    }

    public static class SearchHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a finished activity in memory.
         * Messages that arrive after it is collected are dropped.
         */
        public final WeakReference<GameSearchActivity> activityRef;

        public SearchHandler(GameSearchActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GameSearchActivity activity = activityRef.get();
            if (activity == null) return;

            // 0: show message, 1: refresh download states, 2: next page loaded, 3: first page loaded
            switch (msg.what) {

                case 0: {
                    // For code 0 the text to show is carried under the "json" key.
                    Toast.makeText(activity, msg.getData().getString("json"), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1:
                    activity.updateView(false);
                    break;
                case 3: {
                    String data = msg.getData().getString("json");
                    // An empty reply for a first page counts as a network error: a toast is shown,
                    // the spinner stops and the current rows are redrawn.
                    if (TextUtils.isEmpty(data)) {
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show();
                        activity.refreshLayout.setRefreshing(false);
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        activity.replaceResults(data);
                    }
                    break;
                }
                case 2: {
                    String data = msg.getData().getString("json");
                    if (TextUtils.isEmpty(data)) {
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show();
                        // Stepping the page back lets the next load-more ask for the same page
                        // again.
                        activity.page--;
                        activity.refreshLayout.setRefreshing(false);
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        activity.appendResults(data);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
