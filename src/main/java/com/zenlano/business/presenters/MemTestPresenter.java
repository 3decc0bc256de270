/*
 * Drives a memory-test screen. It reads the pass count and the size (or the maximum checkbox) from
 * the view, checks their ranges, then runs MemTestHelper.runTests within the same call. As the
 * progress listener it updates the task label, the progress bar and the size field. Controls are
 * disabled during the run and restored in a finally block, and the outcome is shown in a message
 * box: success with size, passes and seconds, or a failure.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.helpers.MemTestHelper;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;

public class MemTestPresenter extends BasePresenter implements MemTestHelper.IMemTestProgress
{
    public static final int MEMORY_SIZE_EDIT = 1;
    public static final int MEMORY_SIZE_MAX_CHECKBOX = 2;
    public static final int NUM_PASSES_EDIT = 3;
    public static final int TASK_NAME = 10;
    public static final int PROGRESS_BAR = 11;
    public static final int START_BUTTON = 100;

    // STATE
    private int _memSizeMB;
    /**
     * The size actually tested, set from onMemorySizeChosen and shown in the success message;
     * rounding to 4 MB can make it larger than the request.
     */
    private int _memSizeActualMB;
    private int _numPasses = 1;

    public MemTestPresenter(int memSizeMB)
    {
        // A negative size is stored as 0, which the helper treats as testing all available memory.
        _memSizeMB = (memSizeMB < 0 ? 0 : memSizeMB);
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
        _view.setText(MEMORY_SIZE_EDIT, String.valueOf(_memSizeMB));
        _view.setText(NUM_PASSES_EDIT, String.valueOf(_numPasses));
        _view.setVisible(PROGRESS_BAR, IBaseView.VisibilityType.INVISIBLE);

        // Ticks the maximum checkbox when the stored size is 0.
        _view.setCheckButton(MEMORY_SIZE_MAX_CHECKBOX, _memSizeMB <= 0);
        enableControls(true);
    }

    private void enableControls(boolean enabled)
    {
        // The size field is editable only when a positive size is stored; onCheckedChanged later
        // toggles it from the checkbox state.
        _view.setEnabled(MEMORY_SIZE_EDIT, enabled && _memSizeMB > 0);
        _view.setEnabled(MEMORY_SIZE_MAX_CHECKBOX, enabled);
        _view.setEnabled(NUM_PASSES_EDIT, enabled);
        _view.setEnabled(START_BUTTON, enabled);
    }

    @Override
    public boolean onButtonPressed(int buttonId)
    {
        switch (buttonId)
        {
            case START_BUTTON:
                onStart();
                break;
            default:
                return super.onButtonPressed(buttonId);
        }
        return true;
    }

    @Override
    public boolean onCheckedChanged(int viewId, boolean isChecked)
    {
        switch (viewId)
        {
            case MEMORY_SIZE_MAX_CHECKBOX:
                _view.setEnabled(MEMORY_SIZE_EDIT, !isChecked);
                break;
            default:
                return super.onCheckedChanged(viewId, isChecked);
        }
        return true;
    }

    /** MemTestHelper.IMemTestProgress members: */
    @Override public void onMemorySizeChosen(int memorySizeMB)
    {
        // Records the rounded size and shows it in the size field during the run, so a request for
        // 13 shows 16.
        _view.setText(MEMORY_SIZE_EDIT, String.valueOf(_memSizeActualMB = memorySizeMB));
    }

    @Override
    public void onProgress(String name, double percent)
    {
        _view.setText(TASK_NAME, "Testing " + name);
        // The percentage is truncated, so 2.08 shows as 2.
        _view.setProgressPercent(PROGRESS_BAR, (int) percent);
    }

    private void onStart()
    {
        Integer numPasses = Utilities.parseInt(_view.getEditText(NUM_PASSES_EDIT));
        Integer memSize = Utilities.parseInt(_view.getEditText(MEMORY_SIZE_EDIT));
        boolean selectMax = _view.isChecked(MEMORY_SIZE_MAX_CHECKBOX);
        // Passes must be from 1 to 100. The size must be from 1 to 2048 MB unless the maximum box
        // is ticked, in which case the size field is ignored.
        if (    numPasses == null || numPasses <= 0 || numPasses > 100
            || (!selectMax && (memSize == null || memSize <= 0 || memSize > 2048)))
        {
            // When both values are invalid, only the passes message is shown.
            String needValidValue = (numPasses == null || numPasses <= 0 || numPasses > 100
                                     ? "Please enter a value between 1 and 100."
                                     : "Memory size must be between 1 and 2048 MB");
            _view.showMessageBox(needValidValue);
            return;
        }

        // A stored 0 tells the helper to use all available memory.
        _memSizeMB = (selectMax ? 0 : memSize);
        _numPasses = numPasses;

        runTests();
    }

    private void runTests()
    {
        _view.setProgressPercent(PROGRESS_BAR, 0);
        _view.setVisible(PROGRESS_BAR, IBaseView.VisibilityType.VISIBLE);
        try
        {
            enableControls(false);
            HDateTime start = new HDateTime();
            MemTestHelper.runTests(_memSizeMB, _numPasses, this);
            // Whole seconds by integer division, so a 1.9 s run reports 1.
            long elapsedSeconds = (new HDateTime().getTime() - start.getTime()) / 1000;
            // For example, 16 MB and one pass give "All tests OK (16 MB, 1 pass, 1 sec)"; more
            // than one pass uses "passes".
            _view.showMessageBox(("All tests OK"
                + " (<mem> MB"
                + ", <num> pass<es>"
                + ", <seconds> sec)")
                .replace("<mem>", String.valueOf(_memSizeActualMB))
                .replace("<num>", String.valueOf(_numPasses))
                .replace("<es>", _numPasses == 1 ? "" : "es")
                .replace("<seconds>", String.valueOf(elapsedSeconds)));
        }
        catch (MemTestHelper.HMemoryTestException e)
        {
            Logger.wtf("Mem", e.getMessage());
            _view.showMessageBox(
                "MEMORY TEST FAILURE",
                LibraryResourceString.MX_UnsuitableDeviceWarning.toString() + "\n" +
                "The following test failed:\n" + e.getMessage(),
                IBaseView.IconType.ERROR);
        }
        catch (OutOfMemoryError e)
        {
            // Raised when the blocks cannot all be allocated; the message names the requested
            // size, which is 0 in maximum mode.
            Logger.error("Mem", e);
            _view.showMessageBox("Out of Memory", "Not able to allocate " + _memSizeMB + " MB.", IBaseView.IconType.ERROR);
        }
        catch (Exception e)
        {
            Logger.error("Mem", e);
            _view.showMessageBox("Unknown Error", "Test failed", IBaseView.IconType.ERROR);
        }
        finally
        {
            _view.setVisible(PROGRESS_BAR, IBaseView.VisibilityType.INVISIBLE);
            _view.setText(TASK_NAME, "");
            // Puts back the requested size, replacing the rounded size that onMemorySizeChosen
            // wrote.
            _view.setText(MEMORY_SIZE_EDIT, "" + String.valueOf(_memSizeMB));
            enableControls(true);
        }
    }
}
