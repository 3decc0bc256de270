package com.zenlano.android.db;

import android.database.Cursor;
import android.database.CursorWindow;

/**
 * Cursor that can fill a CursorWindow with rows, so results can be handed over in windows.
 */
public interface EncCrossProcessCursor extends Cursor {
    /**
     * Returns a {@link CursorWindow} that contains the results of the cursor executed
     */
    CursorWindow getWindow();

    /**
     * Copy rows from the cursor to fill the provided cursor window.
     *
     * @param window The window to fill.
     * @param pos Position to start filling.
     */
    void fillWindow(int pos, CursorWindow window);
    
    /**
     * Called by databases to notify that the cursor has moved. The cursor can store the new
     * position in the window so that when the window gets passed back it can do the moveTo() call
     * quickly.
     *
     * @param oldPosition the position the cursor was at
     * @param newPosition the position the cursor is being moved to
     * @return true if the move is successful, false otherwise
     */
    boolean onMove(int oldPosition, int newPosition);
}
