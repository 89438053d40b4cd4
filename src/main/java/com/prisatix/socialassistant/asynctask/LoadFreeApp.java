/*
 * Loads one page of free apps from the database off the main thread and hands it to the listener
 * on the main thread. A null keyword fetches the plain list and any other keyword runs a search.
 * In both cases the page number becomes a row offset.
 */
package com.prisatix.socialassistant.asynctask;

import android.os.AsyncTask;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.asynctask.param.LoadAppParams;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.model.FreeApp;

import java.util.List;

public class LoadFreeApp extends AsyncTask<LoadAppParams, Void, List<FreeApp>> {

    public interface LoadListener {
        void onFinished(List<FreeApp> apps);
    }

    private LoadListener listener;

    public LoadFreeApp(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<FreeApp> doInBackground(LoadAppParams... param) {
        int page = param[0].getPage();
        // The page size is fixed at 20, so page 3 starts at offset 60.
        int offset = page * 20;
        String keyword = param[0].getKeyword();
        FreeAppDAO freeAppDAO = new FreeAppDAO(App.getApp());
        if (keyword == null) {
            return freeAppDAO.getFreeApps(offset);
        } else {
            return freeAppDAO.searchFreeApp(keyword, offset);
        }
    }

    @Override
    protected void onPostExecute(List<FreeApp> freeApps) {
        super.onPostExecute(freeApps);
        // The result is dropped when no listener was given.
        if (listener != null) {
            listener.onFinished(freeApps);
        }
    }
}
