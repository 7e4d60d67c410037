package com.jallevo.melate;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.Screen;
import com.jallevo.educatednumbers.ScreenFactory;
import com.jallevo.educatednumbers.StatsHelper;
import com.jallevo.educatednumbers.StatsObserver;
import com.jallevo.educatednumbers.Tier;

import java.util.HashMap;

/**
 * Helper class with the screen settings shared by the game screens
 */
public class GenerateScreenHelper {

    /**
     * Starts false and is passed to the backup, restore, delete and draw list helpers by the
     * fragments.
     */
    public static boolean enabled = false;

    // relative column widths
    protected static final float[] columnWidths = {0.7f, 0.8f, 0.8f, 0.8f, 0.8f, 0.85f, 0.75f, 0.85f};

    GenerateScreenHelper() {}

    /**
     * Creates a Screen Configurator object with the settings for the Melate game.
     *
     * @return the Configurator object created
     */
    private Screen.Config createConfig()
    {
        // Every call builds a new Config, so screens don't share one mutable object.
        final Screen.Config config = new Screen.Config();

        config.savedDrawId = CommonUtils.getSavedUserNumbersDrawID(null);
        config.useSavedNumbers = false;

        config.layout = ScreenFactory.fromLayout(R.layout.generate_main_container_ver_1b);

        config.gameId = 3129;

        config.startIndex = 0;

        config.recentDrawCount = 30;

        config.columnCount = 5;

        config.numbersPerDraw = 6;

        // Minimum and maximum picks are both 6, which equals numbersPerDraw, so a pick has exactly
        // 6 numbers.
        config.maxPickCount = 6;

        config.minPickCount = 6;

        config.extraCount = 0;
        config.bonusCount = 0;

        config.maxNumber = 56;

        config.numberOffset = 0;

        config.showBonus = false;

        config.showExtraNumber = true;

        config.showStatistics = true;

        config.showGroups = true;

        config.showSums = true;

        //The rowHeaderTexts[] MUST match in length with the tiers[].length
        //Not included in xml but hard-coded info
        config.tiers = this.buildNineTiers();

        // Both use the same title and count pattern as the nine tiers, but with five rows and one
        // row.
        config.customTiers = this.buildFiveTiers();
        config.singleTier = this.buildOneTier();

        config.extraOptions = null;

        config.versionLimits = new HashMap<>();
        config.versionLimits.put("1.0", 333);
        config.versionLimits.put("9.1", 9999);

        return config;
    }

    /**
     * Returns four colors: the first one is different and the last three are the same.
     */
    static int[] getColors( Context context){

        return new int[] {context.getResources().getColor(R.color.jockerColor2),
                            context.getResources().getColor(R.color.numbersTitleColor),
                            context.getResources().getColor(R.color.numbersTitleColor),
                            context.getResources().getColor(R.color.numbersTitleColor)};

    }



     /**
     * building the tiers for all 9 rows
     *
     * @return the tiers, last row first
     */
    private Tier[] buildNineTiers()
    {
        // Filled from the last index down. tiers[8] is "1st" with 6 numbers and group 0, and
        // tiers[0] is "9th" with 2 numbers. The groups alternate 0 and 1.
        Tier[] tiers = new Tier[9];

        int index = tiers.length - 1;

        tiers[index] = new Tier();
        tiers[index].title = "1st";
        tiers[index].numberCount = 6;
        tiers[index--].group = 0;
        tiers[index] = new Tier();
        tiers[index].title = "2nd";
        tiers[index].numberCount = 5;
        tiers[index--].group = 1;
        tiers[index] = new Tier();
        tiers[index].title = "3rd";
        tiers[index].numberCount = 5;
        tiers[index--].group = 0;
        tiers[index] = new Tier();
        tiers[index].title = "4th";
        tiers[index].numberCount = 4;
        tiers[index--].group = 1;
        tiers[index] = new Tier();
        tiers[index].title = "5th";
        tiers[index].numberCount = 4;
        tiers[index--].group = 0;
        tiers[index] = new Tier();
        tiers[index].title = "6th";
        tiers[index].numberCount = 3;
        tiers[index--].group = 1;
        tiers[index] = new Tier();
        tiers[index].title = "7th";
        tiers[index].numberCount = 3;
        tiers[index--].group = 0;
        tiers[index] = new Tier();
        tiers[index].title = "8th";
        tiers[index].numberCount = 2;
        tiers[index--].group = 1;
        tiers[index] = new Tier();
        tiers[index].title = "9th";
        tiers[index].numberCount = 2;
        // No decrement here, because index has reached 0.
        tiers[index].group = 0;

        return tiers;
    }
    /** builds the tiers for 5 rows, last row first
     */
    private Tier[] buildFiveTiers()
    {
        // Filled from the last index down. tiers[4] is "1st" with 6 numbers and tiers[0] is "5th"
        // with 2. No group is set.
        Tier[] tiers = new Tier[5];

        int index = tiers.length - 1;
        tiers[index] = new Tier();
        tiers[index].title = "1st";
        tiers[index--].numberCount = 6;

        tiers[index] = new Tier();
        tiers[index].title = "2nd";
        tiers[index--].numberCount = 5;

        tiers[index] = new Tier();
        tiers[index].title = "3rd";
        tiers[index--].numberCount = 4;

        tiers[index] = new Tier();
        tiers[index].title = "4th";
        tiers[index--].numberCount = 3;

        tiers[index] = new Tier();
        tiers[index].title = "5th";
        tiers[index].numberCount = 2;

        return tiers;
    }
    /**
     * a Tiers configurator with a single row
     */
    private Tier[] buildOneTier()
    {
        Tier[] tiers = new Tier[1];

        int index=0;
        // index is already 1 after this line, so index - 1 addresses element 0.
        tiers[index++] = new Tier();
        tiers[index - 1].title = "1st";
        tiers[index - 1].numberCount = 6;

        return tiers;
    }

    /**
     * View's on screen are bound to elements of the config obj.
     * 
     * @param screen
     * @param statsHelper
     * @param rootView
     * @param gamePosition
     */
    static void bindView(Screen screen, StatsHelper statsHelper,
                                    View rootView, int gamePosition) {

        // The binding uses only screen.info.limited, statsHelper and rootView.
        StatsHelper.bind(screen.info.limited,
                statsHelper, // the Helper to update
                rootView);
    }



    /**
     * Creates the screen object for the given position with the shared game settings.
     */
    Screen createScreen(final int inPosition, Context context, StatsObserver observer)
    {
        // set all screen's element sharing the same values if any
        Screen.Config config = createConfig();

        // create the object that will hold one screen element (container view)
        Screen screen = new Screen();

        screen.config = config;
        // Must come before the statsHelper choice, which reads info.limited. No helper (null) is
        // created when the screen is not limited and the saved level is 4 or more. The level
        // defaults to 1.
        screen.info = ScreenFactory.create(inPosition, config);

        // set the helper class in charge of data statistics
        screen.statsHelper = (!screen.info.limited && CommonUtils.getPreferences(context).getInt("savedUserLevel", 1) >= 4)
                                                    ? null : StatsHelper.create(observer);


        return screen;
    }


}
