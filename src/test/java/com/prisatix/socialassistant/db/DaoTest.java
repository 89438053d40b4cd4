/*
 * Checks both DAOs directly against the app's database. FreeAppDAO pages the bundled free-app rows
 * by offset, searches them by name and stores the assistant flag and password per id.
 * InstalledAppDAO keeps one row per package with a password and an assistant flag and counts the
 * rows that have a password. Each test relies on Robolectric giving it a fresh app data directory,
 * so no writes leak between tests.
 */
package com.prisatix.socialassistant.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.model.FreeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void freeAppsComeInPagesOfTwentyFromTheAssetDatabase() {
        FreeAppDAO dao = new FreeAppDAO(App.getApp());
        List<FreeApp> first = dao.getFreeApps(0);
        // The argument is a row offset, not a page number: 20 skips the first page.
        List<FreeApp> second = dao.getFreeApps(20);

        assertEquals(20, first.size());
        assertEquals("Facebook", first.get(0).getName());
        assertEquals("https://m.facebook.com", first.get(0).getUrl());
        assertEquals("fa_facebook", first.get(0).getIc());
        assertEquals("", first.get(0).getPassword());
        // A second page of 1 to 19 rows whose sizes add up to the full table means it holds
        // between 21 and 39 rows.
        assertTrue(second.size() > 0 && second.size() < 20);
        assertEquals(21, second.get(0).getId());
        assertEquals(dao.getAllFreeApps().size(), first.size() + second.size());
    }

    @Test
    public void searchMatchesAnywhereInTheName() {
        List<FreeApp> found = new FreeAppDAO(App.getApp()).searchFreeApp("tw", 0);

        assertEquals(2, found.size());
        assertEquals("Twitter", found.get(0).getName());
        assertEquals("Twitch", found.get(1).getName());
    }

    @Test
    public void assistantAndPasswordWritesAreKept() {
        FreeAppDAO dao = new FreeAppDAO(App.getApp());
        // Id 3's row becomes the only one in the assistant, and its password is returned with it.
        dao.setAssistant(3, DbConstant.YES);
        dao.setPassword(3, "1234");

        List<FreeApp> inAssistant = dao.getFreeAppsInAssistant();
        assertEquals(1, inAssistant.size());
        assertEquals("Instagram", inAssistant.get(0).getName());
        assertEquals("1234", inAssistant.get(0).getPassword());

        // Clearing the flag removes the row from the assistant list.
        dao.setAssistant(3, DbConstant.NO);
        assertTrue(dao.getFreeAppsInAssistant().isEmpty());
    }

    @Test
    public void installedAppRowsKeepTheAssistantFlagAndPassword() {
        InstalledAppDAO dao = new InstalledAppDAO(App.getApp());
        assertFalse(dao.isAppExist("com.example.chat"));
        // An unknown package reads as an empty password and not in the assistant.
        assertEquals("", dao.getPassword("com.example.chat"));
        assertFalse(dao.isAssistant("com.example.chat"));

        // Arguments are package, password and assistant flag, as the reads below show.
        dao.addAppToDb("com.example.chat", "", DbConstant.YES);
        dao.addAppToDb("com.example.mail", "42", DbConstant.NO);
        assertTrue(dao.isAppExist("com.example.chat"));
        assertTrue(dao.isAssistant("com.example.chat"));
        assertFalse(dao.isAssistant("com.example.mail"));
        assertEquals("42", dao.getPassword("com.example.mail"));
        // Count trace: chat "" and mail "42" give 1; setting chat to "7" gives 2; clearing mail's
        // password to "" gives 1 again.
        assertEquals(1, dao.getCountAppHasPw());

        dao.updateAssistant("com.example.chat", DbConstant.NO);
        dao.updatePassword("com.example.chat", "7");
        assertFalse(dao.isAssistant("com.example.chat"));
        assertEquals("7", dao.getPassword("com.example.chat"));
        assertEquals(2, dao.getCountAppHasPw());

        dao.updatePassword("com.example.mail", "");
        assertEquals(1, dao.getCountAppHasPw());
    }
}
