/*
 * Lets the draw list helpers reach the screen: read or swap its list controller, reload its
 * statistics and hand it a draw's result.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

/**
 * The draw list screen, as the draw list helpers see it.
 */
public interface DrawListListener {

    DrawListHelper.Controller getListController();

    void setListController(DrawListHelper.Controller listController);

    /**
     * MainActivityFragment calls this after new draws came in from the server.
     */
    void loadStatistics();

    void applyDrawResult(Map<Integer, String> dataToInsert, String stringCombinations, String drawIDLocal, String userDrawDate,
                         String fileNameWithRemotePath, boolean usrDataOverwrite);
}
