/*
 * Shows one of three poster lists (drafts, works or recycle bin) with item menus, multi-select
 * batch actions, and live updates when a poster changes elsewhere. The list kind comes from the
 * fragment's command string and drives the menu entries, data view settings, status pages, bottom
 * buttons and which sticky EventBus events are applied. Batch actions take the selected posters
 * out of the adapter first, run a database operation, and reload if the list is left without
 * posters. The fragment registers on EventBus after a state restore, whether it succeeds or fails,
 * and unregisters in onDestroyView.
 */
package com.fenlazo.ui.poster;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;
import app.cache.CacheStore;
import app.cache.TaskExecutor;
import app.net.observer.WeakRefObserver;
import app.data.user.UserManager;
import app.device.util.ClickFilter;
import data.loader.DataLoader;
import app.widget.view.ViewContainer;
import app.poster.db.PosterDatabase;
import app.poster.source.PosterSourceFactory;
import app.list.PosterListController;
import poster.list.PosterListLoader;
import poster.menu.PosterMenuListener;
import poster.menu.RecoverDialogListener;
import app.ui.status.StatusPage;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.cell.poster.PosterSelectItemCell;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.common.select.SelectViewFragment;
import com.fenlazo.ui.dialog.common.ConfirmDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class PosterWorksFragment extends SelectViewFragment
    implements View.OnClickListener, View.OnKeyListener {

  /**
   * Cached list kind, filled lazily by getListType; read it through that method, not directly.
   */
  private String listType;

  /**
   * Result handler for batch database operations: whether the operation succeeds or fails, it
   * reloads only when the adapter no longer holds any poster, so a list emptied by the action
   * shows fresh data or its empty page.
   */
  public static class PosterActionObserver
      extends WeakRefObserver<PosterListController, Integer> {

    public PosterActionObserver(PosterListController presenterInfo) {
      super(presenterInfo);
    }

    @Override
    public void onRefError(@io.reactivex.annotations.NonNull PosterListController presenter, Throwable e) {
      if (!PosterMenuListener.hasPosters(presenter.getAdapter())) {
        presenter.reload2();
      }
    }

    @Override
    public void onRefNext(@io.reactivex.annotations.NonNull PosterListController presenter, Integer value) {
      if (!PosterMenuListener.hasPosters(presenter.getAdapter())) {
        presenter.reload2();
      }
    }
  }

  private void reloadList() {
    getPresenter().reload2();
  }

  private void updatePosterItem(SelectCellRecyclerAdapter adapter, String changeId,
      PosterBean poster) {
    if (null == adapter || null == poster) {
      return;
    }
    // A change that arrives while the adapter is empty or already marked loaded is not patched in:
    // the loaded flag is cleared and a full reload is posted to the main handler, so it runs after
    // the current event dispatch instead of inside it.
    if (adapter.getItemCount() < 1 || isLoaded()) {
      setLoaded(false);
      TaskExecutor.getInstance().getMainHandler().post(() -> {
        reloadList();
      });
      return;
    }
    // 定位到修改的数据项目
    int changeIndex = indexOfPoster(adapter, poster.getId());
    int headerSize = adapter.getOrCreateGroup("header").size();
    // A poster already at position 0 is replaced in place at index headerSize with item-level
    // notification.
    if (changeIndex == 0) {
      adapter.setItem(headerSize, poster, true);
    } else if (changeIndex > 0) {
      // A poster found further down is moved to the top: with headerSize 1 and changeIndex 4, data
      // entry 3 is removed and the poster is inserted at data index 1, then the whole list is
      // redrawn.
      ArrayList<Object> list = adapter.getOrCreateGroup("data");
      list.remove(changeIndex - headerSize);
      list.add(headerSize, poster);
      adapter.notifyDataSetChanged();
    } else {
      // Not found: with fewer than two items the list is reloaded; otherwise the poster is
      // inserted at index headerSize and only that insertion is announced.
      if (adapter.getItemCount() < 2) {
        getPresenter().reload2();
      } else {
        adapter.getOrCreateGroup("data").add(headerSize, poster);
        adapter.notifyItemInserted(headerSize);
      }
    }
  }

  private void applyBatchAction(SelectCellRecyclerAdapter adapter, Object tag) {
    // Collecting ids also removes the selected items from the adapter, so this must run before
    // select mode is switched off, while the selection is still known.
    Long[] idList = getSelectedPosterIds(adapter);
    presenter2.setSelectMode(adapter, false);
    // Each tag is the one set on a bottom button in setupContent; a tag not listed here only
    // removes the items and leaves select mode. Every branch subscribes a PosterActionObserver so
    // an emptied list reloads.
    if ("recycle_delete".equals(tag)) {
      PosterDatabase.BatchOps.moveToRecycle(idList)
          .subscribe(new PosterActionObserver(getPresenter()));
    } else if ("move_recycle".equals(tag)) {
      PosterDatabase.BatchOps.removeWorks(idList)
          .subscribe(new PosterActionObserver(getPresenter()));
    } else if ("drafts_delete".equals(tag)) {
      PosterDatabase.BatchOps.removeDrafts(idList)
          .subscribe(new PosterActionObserver(getPresenter()));
    } else if ("recycle_recover".equals(tag)) {
      PosterDatabase.BatchOps.restoreFromRecycleBatch(idList)
          .subscribe(new PosterActionObserver(getPresenter()));
    } else if ("drafts_save".equals(tag)) {
      PosterDatabase.BatchOps.restoreDrafts(idList)
          .subscribe(new PosterActionObserver(getPresenter()));
    }
  }

  private Long[] getSelectedPosterIds(SelectCellRecyclerAdapter adapter) {
    List<Integer> selectIndexList = adapter.getSelectedIndexes();
    List<Long> idList = new ArrayList<>();
    // Walks the selected indexes from last to first so that, with indexes in ascending order, each
    // removal leaves the pending lower indexes unshifted. Items are removed without notifying the
    // adapter, and the ids come out in reverse selection order.
    for (int i = selectIndexList.size() - 1; i >= 0; i--) {
      Object item = adapter.removeItem(selectIndexList.get(i), false);
      if (null != item && item instanceof PosterBean) {
        PosterBean poster = (PosterBean) item;
        idList.add(poster.getId());
      }
    }
    // Returns an empty array rather than null when nothing is selected, so the batch operations
    // always get an array.
    return idList.size() > 0 ? idList.toArray(new Long[idList.size()]) : new Long[0];
  }

  private void showItemMenu(String listType, int position) {
    List<ItemMenuDialogFragment.MenuItem> menuList = new ArrayList<>();
    // Menu entries depend on the list kind; the tags are handed to PosterMenuListener together
    // with the item position.
    if ("recycle".equals(listType)) {
      menuList.add(new ItemMenuDialogFragment.MenuItem("recycle_delete",
          getString(R.string.string_delete)));
      menuList.add(new ItemMenuDialogFragment.MenuItem("recycle_recover",
          getString(R.string.string_recover)));
    } else if ("works".equals(listType)) {
      menuList.add(new ItemMenuDialogFragment.MenuItem("edit",
          getString(R.string.string_edit)));
      menuList.add(new ItemMenuDialogFragment.MenuItem("copy",
          getString(R.string.string_design_copy)));
      menuList.add(new ItemMenuDialogFragment.MenuItem("export",
          getString(R.string.string_export)));
      menuList.add(new ItemMenuDialogFragment.MenuItem("recycle",
          getString(R.string.string_design_recycle)));
      // Publishing is offered only to a logged-in user, in the works and drafts lists.
      if (UserManager.getInstance().isLoggedIn()) {
        menuList.add(new ItemMenuDialogFragment.MenuItem("publish_template_storage",
            getString(R.string.string_publish_design)));
      }
    } else if ("drafts".equals(listType)) {
      menuList.add(new ItemMenuDialogFragment.MenuItem("drafts_delete",
          getString(R.string.string_delete)));
      menuList.add(new ItemMenuDialogFragment.MenuItem("edit",
          getString(R.string.string_edit)));
      menuList.add(new ItemMenuDialogFragment.MenuItem("drafts_save",
          getString(R.string.string_save_design)));
      if (UserManager.getInstance().isLoggedIn()) {
        menuList.add(new ItemMenuDialogFragment.MenuItem("publish_template_storage",
            getString(R.string.string_publish_design)));
      }
    }
    // An unknown list kind yields no entries, and then no dialog is shown.
    if (menuList.size() > 0) {
      ItemMenuDialogFragment.showItemMenu(getParentFragmentManager(), menuList,
          new PosterMenuListener(getPresenter(), position));
    }
  }

  /**
   * Linear scan over all adapter positions, headers included, comparing ids; returns the first
   * matching position or -1 when absent.
   */
  private int indexOfPoster(SelectCellRecyclerAdapter adapter, long id) {
    int itemSize = adapter.getItemCount();
    for (int i = 0; i < itemSize; i++) {
      Object item = adapter.getItem(i);
      if (null != item && item instanceof PosterBean) {
        PosterBean poster = (PosterBean) item;
        if (poster.getId() == id) {
          return i;
        }
      }
    }
    return -1;
  }

  private String getListType() {
    // Takes the command string the first time; if it is null or empty the list falls back to
    // drafts. Once a value is stored it is kept.
    if (null == listType && TextUtils.isEmpty(listType = getCommand())) {
      listType = "drafts";
    }
    return listType;
  }

  @Override
  public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder,
      int position, float x, float y) {
    // Long press opens the same item menu as the more button, but only on poster cells; other rows
    // return false so the event stays unhandled.
    if (holder instanceof PosterSelectItemCell.ViewHolder) {
      showItemMenu(getListType(), position);
      return true;
    }
    return false;
  }

  @Override
  public void onRestoreFailed() {
    // The sticky event for this list kind is dropped before registering, because EventBus delivers
    // stored sticky events to a new sticky subscriber during register; after a failed restore the
    // list loads afresh and a stale update would be applied on top.
    String listType = getListType();
    if ("recycle".equals(listType)) {
      EventBus.getDefault().removeStickyEvent(PosterSourceFactory.RidSource.class);
    } else if ("works".equals(listType)) {
      EventBus.getDefault().removeStickyEvent(PosterSourceFactory.UdidSource.class);
    } else if ("drafts".equals(listType)) {
      EventBus.getDefault().removeStickyEvent(PosterSourceFactory.DidSource.class);
    }
    EventBus.getDefault().register(this);
    super.onRestoreFailed();
  }

  @Override
  public DataViewBean getDataViewBean() {
    // The three configurations differ only in title and empty-state text; any list kind other than
    // recycle or works gets the drafts configuration.
    String listType = getListType();
    if ("recycle".equals(listType)) {
      return new DataViewBean(
          listType,
          AppContext.getString(R.string.string_recycle),
          listType,
          new int[]{60, 33},
          false,
          true,
          true,
          2,
          true,
          getString(R.string.string_status_text_not_recycle),
          getString(R.string.string_load_bottom_hint),
          -1
      );
    } else if ("works".equals(listType)) {
      return new DataViewBean(
          listType,
          AppContext.getString(R.string.string_my_words),
          listType,
          new int[]{60, 33},
          false,
          true,
          true,
          2,
          true,
          getString(R.string.string_status_text_not_design),
          getString(R.string.string_load_bottom_hint),
          -1
      );
    }
    return new DataViewBean(
        "drafts",
        AppContext.getString(R.string.string_draft),
        "drafts",
        new int[]{60, 33},
        false,
        true,
        true,
        2,
        true,
        getString(R.string.string_status_text_not_drafts),
        getString(R.string.string_load_bottom_hint),
        -1
    );
  }

  @Override
  public void initStatusViews(@NonNull ViewContainer container) {
    // Each known list kind gets an empty page and an error page; only the works empty page has an
    // action button (create_poster), and every error page offers reload. Other kinds use the
    // parent's pages.
    String listType = getListType();
    if ("recycle".equals(listType)) {
      container.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0,
          R.mipmap.ic_status_empty,
          R.string.string_status_title_not_recycle,
          R.string.string_status_text_not_recycle,
          0, ""));
      container.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0,
          R.mipmap.ic_status_error,
          R.string.string_status_title_load_recycle_error,
          R.string.string_status_text_empty,
          R.string.string_reload, "reload"));
    } else if ("works".equals(listType)) {
      container.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0,
          R.mipmap.ic_status_empty,
          R.string.string_status_title_not_design,
          R.string.string_status_text_not_design,
          R.string.string_start_design, "create_poster"));
      container.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0,
          R.mipmap.ic_status_error,
          R.string.string_status_title_load_design_error,
          R.string.string_status_text_empty,
          R.string.string_reload, "reload"));
    } else if ("drafts".equals(listType)) {
      container.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0,
          R.mipmap.ic_status_empty,
          R.string.string_status_title_not_drafts,
          R.string.string_status_text_not_drafts, 0, ""));
      container.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0,
          R.mipmap.ic_status_error,
          R.string.string_status_title_load_drafts_error,
          R.string.string_status_text_empty,
          R.string.string_reload, "reload"));
    } else {
      super.initStatusViews(container);
    }
  }

  @Override
  public DataLoader createRequester() {
    return new PosterListLoader();
  }

  @Override
  public void setupContent(@Nullable String listType, @Nullable ViewGroup contentView) {
    // Without a container or list kind no buttons are wired.
    if (contentView == null || listType == null) {
      return;
    }
    // Each button gets the tag that applyBatchAction matches on and is made visible only for the
    // list kinds that support it; the ids looked up must exist in the layout for that kind.
    if ("recycle".equals(listType)) {
      View deleteView = contentView.findViewById(R.id.id_btn_delete);
      deleteView.setTag("recycle_delete");
      deleteView.setOnClickListener(this);
      deleteView.setVisibility(View.VISIBLE);
      View recoverView = contentView.findViewById(R.id.id_btn_recover);
      recoverView.setTag("recycle_recover");
      recoverView.setOnClickListener(this);
      recoverView.setVisibility(View.VISIBLE);
    } else if ("works".equals(listType)) {
      View recycleView = contentView.findViewById(R.id.id_btn_recycle);
      recycleView.setTag("move_recycle");
      recycleView.setOnClickListener(this);
      recycleView.setVisibility(View.VISIBLE);
    } else if ("drafts".equals(listType)) {
      View deleteView = contentView.findViewById(R.id.id_btn_delete);
      deleteView.setTag("drafts_delete");
      deleteView.setOnClickListener(this);
      deleteView.setVisibility(View.VISIBLE);
      View saveView = contentView.findViewById(R.id.id_btn_save);
      saveView.setTag("drafts_save");
      saveView.setOnClickListener(this);
      saveView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onItemClicked(SelectCellRecyclerAdapter adapter, RecyclerView parent, View view,
      RecyclerView.ViewHolder holder, int position, float x, float y) {
    String listType = getListType();
    // Only poster cells react; a tap whose point falls inside the cell's more button opens the
    // menu instead of opening the poster.
    if (holder instanceof PosterSelectItemCell.ViewHolder) {
      ClickFilter clickFilter = CacheStore.getByClass(ClickFilter.class);
      if (clickFilter.isPointInView(((PosterSelectItemCell.ViewHolder) holder).moreView, x, y)) {
        showItemMenu(listType, position);
      } else {
        // Posters in the recycle bin are not opened directly: a confirm dialog asks to recover
        // first, and RecoverDialogListener handles the edit after that.
        if ("recycle".equals(listType)) {
          new ConfirmDialogFragment()
              .showConfirm(getChildFragmentManager(), R.string.string_hint,
                  R.string.string_poster_recover_edit_msg, 0, 0,
                  new RecoverDialogListener(getPresenter(), "edit", position));
        } else {
          // The cast relies on the holder check above, which ensures a poster cell sits at this
          // position.
          PosterBean poster = (PosterBean) adapter.getItem(position);
          if (null != poster) {
            // Opens the editor on this poster, identified by type, id and md5, in the export
            // scene.
            DrawingEditerActivity.launchIntent(getContext(),
                new DrawingEditerActivity.Builder(getContext())
                    .setSource(new PosterSource(poster.getType(),
                        poster.getId(), poster.getMd5()))
                    .setScene("export")
                    .build());
          }
        }
      }
    }
  }

  @Override
  public void onItemAction(@NonNull SelectCellRecyclerAdapter adapter,
      @NonNull View view) {
    int id = view.getId();
    // Only the four bottom buttons start a batch action; their tag selects the operation.
    if (id == R.id.id_btn_delete || id == R.id.id_btn_recover || id == R.id.id_btn_recycle
        || id == R.id.id_btn_save) {
      applyBatchAction(adapter, view.getTag());
    }
  }

  @Override
  public void onDestroyView() {
    // Pairs with the register calls in applyState and onRestoreFailed, so no update is delivered
    // to a fragment whose views are gone.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onPosterDraftsUpdate(PosterSourceFactory.DidSource source) {
    SelectCellRecyclerAdapter adapter = null == getPresenter() ? null : getPresenter().getAdapter();
    // The event is skipped while the presenter is missing, a load is running or another list kind
    // is shown; it is not removed then, so it stays sticky and can be delivered again on a later
    // registration.
    if (null == source || null == adapter || getPresenter().getDataLoader().isLoading() || !"drafts"
        .equals(getListType())) {
      return;
    }
    updatePosterItem(adapter, source.getId(), source.getPoster());
    // Removed only after it has been applied, so each update is applied once.
    EventBus.getDefault().removeStickyEvent(source);
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onPosterRecycleUpdate(PosterSourceFactory.RidSource source) {
    SelectCellRecyclerAdapter adapter = null == getPresenter() ? null : getPresenter().getAdapter();
    // Same guard as the drafts handler, but only for the recycle list.
    if (null == source || null == adapter || getPresenter().getDataLoader().isLoading() || !"recycle"
        .equals(getListType())) {
      return;
    }
    updatePosterItem(adapter, source.getId(), source.getPoster());
    EventBus.getDefault().removeStickyEvent(source);
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onPosterWorksUpdate(PosterSourceFactory.UdidSource source) {
    SelectCellRecyclerAdapter adapter = null == getPresenter() ? null : getPresenter().getAdapter();
    // Works updates concern two lists, so the list-kind check comes after the common guard.
    if (null == source || null == adapter || getPresenter().getDataLoader().isLoading()) {
      return;
    }
    // The works list applies the change and consumes the event.
    if ("works".equals(getListType())) {
      updatePosterItem(adapter, source.getId(), source.getPoster());
      EventBus.getDefault().removeStickyEvent(source);
    } else if ("drafts".equals(getListType())) {
      if (null == source.getPoster()) {
        return;
      }
      int changeIndex = indexOfPoster(adapter, source.getPoster().getId());
      if (changeIndex >= 0) {
        adapter.removeItem(changeIndex, true);
      }
    }
  }

  @Override
  public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> ret) {
    // Registers only when the parent reports a successful restore; onRestoreFailed registers on
    // the failure path.
    boolean state = super.applyState(savedInstanceState, ret);
    if (state) {
      EventBus.getDefault().register(this);
    }
    return state;
  }
}
