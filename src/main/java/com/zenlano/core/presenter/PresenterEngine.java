/*
 * Keeps a process-wide registry of presenters in a static map keyed by each presenter's
 * hashCode(). Callers register with addPresenter, look up or unregister with the same int key, and
 * can ask whether any registered presenter still has a view that is not closed. All methods share
 * the one static map.
 */
package com.zenlano.core.presenter;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ViewState;

import java.util.HashMap;

public class PresenterEngine
{
    private static final HashMap<Integer, IBasePresenter> _presenterMap= new HashMap<Integer, IBasePresenter>();

    /**
     * Returns the registry map itself rather than a copy, so anything a caller puts or removes
     * here changes what the other methods see.
     */
    public static HashMap<Integer, IBasePresenter> getHashMap() {
        return _presenterMap;
    }

    /**
     * Returns the IBasePresenter instance for the given hashcode key, if it is still in our HashMap.
     * If the presenter is not found, return null.
     */
    public static IBasePresenter getPresenter(int hashKey)
    {
        return _presenterMap.get(hashKey);
    }



    public static void addPresenter(IBasePresenter presenter)
    {
        int hashKey= presenter.hashCode();
        // Two different presenters with equal hash codes collide on the same key: the first stays
        // registered, and the second is only logged as an error and never stored.
        IBasePresenter existing= _presenterMap.get(hashKey);
            if (existing==null)
            {
                _presenterMap.put(hashKey, presenter);
            }
            else if (existing==presenter)
            {
                Logger.warning("PresenterEngine", "presenterMap already contains " + presenter.logTag());
            }
            else
            {
                Logger.error("PresenterEngine", "presenterMap could not insert " + presenter.logTag() + " because " + existing.logTag() + " was already inserted.");
            }
    }


    public static void removePresenter(int hashKey)
    {
        _presenterMap.remove(hashKey);
    }


    /**
     * True as soon as one registered presenter has a view whose state is anything other than
     * Closed. Null entries and presenters without a view are skipped, and an empty map gives
     * false.
     */
    public static boolean isAtLeastOneViewOpen()
    {
        for(IBasePresenter item : _presenterMap.values())
        {
            if (item==null)
            {
                continue;
            }
            IBaseView view= item.getView();
            if (view!=null)
            {
                if (view.getViewState() != ViewState.Closed)
                {
                    return true;
                }
            }
        }

        return false;
    }
}
