/*
 * Builds the shared Screen at start, keeps it and derived values in static fields that the
 * fragments read, and swaps fragments into content_frame from a toggling drawer. On a first run
 * with an empty draws table it imports the bundled draws.txt before showing the draw list.
 * Bundled, downloaded and new server draws all go through DrawDatabaseWriter; the network work
 * runs on AsyncTasks and reports with toasts. Purchases go through PurchaseManager, and only a
 * paid one raises the saved level.
 */
package com.jallevo.melate;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toolbar;

import com.jallevo.educatednumbers.BackupRestoreHelper;
import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DrawListListener;
import com.jallevo.educatednumbers.GameSettings;
import com.jallevo.educatednumbers.MainConfig;
import com.jallevo.educatednumbers.PurchaseEvents;
import com.jallevo.educatednumbers.PurchaseManager;
import com.jallevo.educatednumbers.Screen;
import com.jallevo.educatednumbers.ServerRequests;
import com.jallevo.educatednumbers.StatsHelper;
import com.jallevo.educatednumbers.UserMessages;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The app's activity. It holds the state that the screens share, shows the toolbar and the drawer
 * of the four screens, and runs the work that outlasts a screen: the server check, the internet
 * update, the re-insert of the shipped draws and the purchases.
 */
public class MainActivityFragment extends Activity implements PurchaseEvents {

    /**
     * The database file name given to every openDatabase call here and to MainConfig.
     */
    static final String DATABASE = "jallevo.melate.db";

    /**
     * Base of the draw file and new draws requests; ServerRequests may swap its scheme and host
     * for the serverUrl setting.
     */
    static final String SERVER = "https://draws.example";

    /** The screens, by their index in nav_drawer_items: draw list, combinations, shared numbers, data. */
    private static final int[] SCREENS = {3, 5, 7, 9};

    /**
     * Static so fragments reach it without the activity; each onCreate replaces it.
     */
    static Screen screen;

    /**
     * The same object as screen, typed as its settings for PurchaseEvents.
     */
    static GameSettings gameSettings;

    static StatsHelper statsHelper;

    /**
     * Secondary and accent both take colors[0]; primary takes colors[1].
     */
    static int primaryColor, secondaryColor, accentColor;

    static boolean purchaseData;

    static PurchaseManager purchaseManager;

    /** The ranges chosen in the range dialog, by the index it was opened for. */
    static HashMap<Integer, int[]> filters;

    /**
     * Static so the static getters can read it; they need onCreate to have run.
     */
    private static SharedPreferences preferences;

    private Toolbar toolbar;

    private ListView drawer;

    /**
     * A nav_drawer_items index, 0 until a screen reports itself.
     */
    private int currentScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any static getter runs.
        preferences = CommonUtils.getPreferences(this);
        // Screen 0's settings serve the whole app; gameSettings and statsHelper point at the same
        // objects.
        screen = new GenerateScreenHelper().createScreen(0, this, null);
        gameSettings = screen;
        statsHelper = screen.statsHelper;
        // So the settings that getGameSettings hands out carry the next level, 0 at the top.
        screen.purchaseInfo.upgradeVersion = screen.info.upgradeLevel;
        int[] colors = GenerateScreenHelper.getColors(this);
        primaryColor = colors[1];
        secondaryColor = colors[0];
        accentColor = colors[0];
        purchaseManager = new PurchaseManager();
        filters = new HashMap<>();

        setContentView(R.layout.main);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        drawer = findViewById(R.id.drawer);
        String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
        // The drawer lists the four titles in SCREENS order, so a drawer position maps back
        // through SCREENS.
        drawer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                new String[] {titles[SCREENS[0]], titles[SCREENS[1]], titles[SCREENS[2]], titles[SCREENS[3]]}));
        drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(SCREENS[position]);
            }
        });
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The navigation icon toggles the drawer between shown and gone.
                drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // a new install gets the shipped draws
        SQLiteDatabase db = CommonUtils.openDatabase(this, screen, DATABASE);
        long draws = DatabaseUtils.queryNumEntries(db, "drawsnumbers");
        db.close();
        // Only an empty drawsnumbers table triggers the bundled import, so a database with draws
        // is left as it is.
        if (draws == 0)
            reInsertDrawData(null, null, null, null);
        // currentScreen is still 0 here, so reInsertDrawData didn't reopen a screen; the draw list
        // opens now.
        openScreen(SCREENS[0]);
    }

    /** Shows the screen of that nav_drawer_items index. */
    void openScreen(int position) {
        // Any index other than 3, 5 or 7 opens the data screen.
        Fragment fragment = position == 3 ? new DrawListFragment() : position == 5 ? new AllocationsFragment()
                : position == 7 ? new UserSharedNumbersFragment() : new DataInfoFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Hides the drawer after a choice, so it acts as a menu.
        drawer.setVisibility(View.GONE);
    }

    /** Marks the screen shown in the drawer and the toolbar. */
    void setCurrentScreen(int position, boolean flag) {
        // Recorded so reInsertDrawData can reopen this screen after an import.
        currentScreen = position;
        setTitle(getResources().getStringArray(R.array.nav_drawer_items)[position]);
        toolbar.setSubtitle(null);
        // SCREENS is sorted, so binarySearch turns the index back into the drawer position; 5
        // gives 1.
        drawer.setItemChecked(Arrays.binarySearch(SCREENS, position), true);
    }

    void selectDrawerItem(int position, boolean flag) {
        setCurrentScreen(position, flag);
    }

    Toolbar getToolbar() {
        return toolbar;
    }

    MainConfig getMainConfig() {
        // Built fresh on each call, so it reflects screen.info.limited at that moment.
        return new MainConfig(DATABASE, screen.info.limited);
    }

    /** Analytics: logs the screen shown. */
    static void trackScreen(Activity activity, String screenName) {
        CommonUtils.log("screen", screenName);
    }

    static int getLicenseLevel() {
        // Default 1 matches ScreenFactory.create's default for the same key.
        return preferences.getInt("savedUserLevel", 1);
    }

    static int getLicenseFlags() {
        return 0;
    }

    static boolean isRemoteCheckEnabled() {
        return preferences.getBoolean("remoteCheckEnabled", true);
    }

    static String getServerState() {
        return CommonUtils.serverState;
    }

    /** The registration id that the push service stored. */
    static String getRegistrationId() {
        // NotificationHelper.registerToken stores it under this key; an empty string means none
        // yet.
        return preferences.getString("registrationId", "");
    }

    static boolean hasRegistrationId() {
        return getRegistrationId().length() > 0;
    }

    void prepareUpgrade() {
        trackScreen(this, "upgrade");
    }

    void prepareForPurchase() {
        trackScreen(this, "purchase");
    }

    @Override
    public GameSettings getGameSettings() {
        return gameSettings;
    }

    /** Buys the version through the billing; only a paid purchase raises the saved level. */
    @Override
    public void onVersionChosen(int level, String version) {
        boolean paid = purchaseManager.purchase(version);
        if (paid)
            preferences.edit().putInt("savedUserLevel", level).apply();
        // Both messages take the version name as their format argument.
        UserMessages.show(this, getString(paid ? R.string.purchaseDone : R.string.purchaseNotDone, version));
    }

    void applyRangeSelection(int min, int max, int index) {
        filters.put(index, new int[] {min, max});
    }

    /** Imports lines of importDrawRecord's format in one transaction and returns how many. */
    private int importDrawLines(String text) {
        SQLiteDatabase db = CommonUtils.openDatabase(this, screen, DATABASE);
        DrawDatabaseWriter writer = new DrawDatabaseWriter(db);
        int count = 0;
        // One transaction commits the whole import at once, far faster than a commit per line.
        db.beginTransaction();
        // Blank lines are skipped and not counted; every other line is trimmed first.
        for (String line : text.split("\n"))
            if (line.trim().length() > 0) {
                writer.importDrawRecord(line.trim());
                count++;
            }
        // Marking success before endTransaction commits; without it endTransaction would roll
        // everything back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return count;
    }

    /** Imports the shipped draw data again, as a new install does, and shows the screen anew. */
    void reInsertDrawData(BackupRestoreHelper helper, Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        // The \A delimiter reads the whole asset as one string; an open failure shows the
        // exception text as a toast.
        try (Scanner scanner = new Scanner(getAssets().open("draws.txt"), "UTF-8").useDelimiter("\\A")) {
            UserMessages.show(this, getString(R.string.drawsImported, importDrawLines(scanner.next())));
        } catch (IOException e) {
            UserMessages.show(this, e.toString());
        }
        // currentScreen stays 0 until a screen reports itself, so during onCreate nothing is
        // reopened.
        if (currentScreen > 0)
            openScreen(currentScreen);
    }

    /** Downloads the server's draw file and imports every line, behind a progress dialog. */
    void startInternetUpdate(final Activity activity, final BackupRestoreHelper helper, final Button btnBackup, final Button btnRestore,
                             final Button btnDeleteUserArchive) {
        // The dialog stays up until onPostExecute dismisses it.
        final ProgressDialog progress = ProgressDialog.show(activity, getString(R.string.genMsgReadData), getString(R.string.readingDataPleaseWait));
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                String text = ServerRequests.request(activity, SERVER + "/draws.txt", null);
                // A failed download returns null, shown as the unknown-problem message; otherwise
                // the count of imported lines.
                return text == null ? null : importDrawLines(text);
            }

            @Override
            protected void onPostExecute(Integer count) {
                progress.dismiss();
                // Runs on the main thread, so the buttons can be refreshed after the import.
                helper.refresh(btnBackup, btnRestore, btnDeleteUserArchive);
                UserMessages.show(activity, count == null ? getString(R.string.unknownProblemText) : getString(R.string.drawsImported, count));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Asks the server for the draws after lastDrawId, imports them and reloads the list. */
    void checkRemoteForNewDraw(final Activity activity, final int lastDrawId, View rootView, boolean chosenStats) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // A null answer, from a failed request or unreadable JSON, ends with the
                // unknown-problem message.
                JSONObject answer = ServerRequests.postJson(activity, SERVER + "/newdraws.php", "after=" + lastDrawId);
                if (answer == null)
                    return null;
                JSONArray draws = answer.optJSONArray("draws");
                SQLiteDatabase db = CommonUtils.openDatabase(activity, screen, DATABASE);
                DrawDatabaseWriter writer = new DrawDatabaseWriter(db);
                for (int i = 0; i < draws.length(); i++)
                    writer.importRemoteDraw(draws.optJSONObject(i));
                db.close();
                // The count reported is the number of entries in the answer's draws array.
                return draws.length();
            }

            @Override
            protected void onPostExecute(Integer count) {
                UserMessages.show(activity, count == null ? getString(R.string.unknownProblemText)
                        : count == 0 ? getString(R.string.noNewDraws) : getString(R.string.drawsImported, count));
                // The statistics reload only when draws came in and the fragment shown is the draw
                // list.
                Fragment list = getFragmentManager().findFragmentById(R.id.content_frame);
                if (count != null && count > 0 && list instanceof DrawListListener)
                    ((DrawListListener) list).loadStatistics();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
