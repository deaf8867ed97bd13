/*
 * Grid adapter for explore tiles of downloadable content. Each data row's view type comes from the
 * subclass through resolveViewType, buildHolder maps that type to a tile view, and
 * ExploreItemHolder binds the item according to the same type. Show tiles (types 4 and 5) look up
 * their show through ShowDao on the io scheduler and bind it on the main thread. These lookups are
 * kept in the adapter's shared CompositeSubscription, so disposeSubscriptions cancels all pending
 * loads at once. Item ids serve as stable ids.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.image.PlayerBinder;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.Downloadable;
import com.bratetix.player.view.BaseCellView;
import com.bratetix.player.view.EditorsListView;
import com.bratetix.player.view.ExploreItemView;
import app.data.ShowDao;
import app.db.UnsubscribeSubscriber;
import app.model.Playable;

import java.util.List;

public abstract class ExploreListAdapter<Item extends Downloadable> extends HeaderFooterAdapter<Item, ExploreListAdapter.ExploreItemHolder<Item>> {
	private ItemClickListener<Item> itemListener;
	private int tileWidth;
	private CompositeSubscription disposables;

	public ExploreListAdapter(List<Item> items, int tileWidth, ItemClickListener<Item> itemListener) {
		super(items);
		// Stable ids rely on getItemId returning the item's own id, so ids must be unique within
		// the list.
		setHasStableIds(true);
		this.tileWidth = tileWidth;
		this.itemListener = itemListener;
		this.disposables = new CompositeSubscription();
	}

	public void disposeSubscriptions() {
		disposables.unsubscribe();
	}

	@Override
	public final long getItemId(int adapterPosition) {
		Item item = getItemAt(adapterPosition);
		return item.getId();
	}

	@Override
	public final int getItemViewType(int adapterPosition) {
		int viewType = super.getItemViewType(adapterPosition);
		// 2 is the data-row type from HeaderFooterAdapter; header (1) and footer (3) types pass
		// through unchanged. resolveViewType must return one of 4 to 9, or buildHolder throws.
		if (viewType == 2) {
			return resolveViewType(adapterPosition);
		}
		return viewType;
	}

	@Override
	public ExploreItemHolder<Item> createItemHolder(ViewGroup viewGroup, int viewType) {
		return buildHolder(viewGroup, viewType);
	}

	protected abstract int resolveViewType(int adapterPosition);

	@Override
	protected void bindItem(ExploreItemHolder<Item> viewHolder, int adapterPosition) {
		bindExploreItem(viewHolder, adapterPosition);
	}

	protected void bindExploreItem(ExploreItemHolder<Item> viewHolder, int adapterPosition) {
		Item item = getItemAt(adapterPosition);
		viewHolder.bindContent(item, disposables);
	}

	public final ExploreItemHolder<Item> buildHolder(ViewGroup viewGroup, int viewType) {
		// Types 4 and 5 share one configuration; 6, 7 and 8 differ only in the constructor flags
		// and the trailing number; 9 uses EditorsListView. Any other type reaches the exception
		// below.
		switch (viewType) {
		case 4:
		case 5:
			return new ExploreItemHolder<>(new ExploreItemView(viewGroup.getContext(), tileWidth, false, true, true, 0), viewType, itemListener);
		case 6:
			return new ExploreItemHolder<>(new ExploreItemView(viewGroup.getContext(), tileWidth, false, true, false, 0), viewType, itemListener);
		case 7:
			return new ExploreItemHolder<>(new ExploreItemView(viewGroup.getContext(), tileWidth, false, false, true, 2), viewType, itemListener);
		case 8:
			return new ExploreItemHolder<>(new ExploreItemView(viewGroup.getContext(), tileWidth, true, false, true, 2), viewType, itemListener);
		case 9:
			return new ExploreItemHolder<>(new EditorsListView(viewGroup.getContext(), tileWidth, false, 2), viewType, itemListener);
		}
		throw new IllegalStateException("ExploreListAdapter ViewType missing " + viewType);
	}

	static class ExploreItemHolder<Item extends Downloadable> extends ItemHolder<Item> {

		/**
		 * The show lookup started by the latest bind. It is cleared at the start of every rebind
		 * and set only for types 4 and 5.
		 */
		private Subscription loadSubscription;
		private int viewType;

		public ExploreItemHolder(View itemView, int viewType, ItemClickListener<Item> listener) {
			super(itemView, listener);
			this.viewType = viewType;
		}

		/**
		 * The item is stored first, so the async show callback below compares against whatever
		 * item the holder holds when the result arrives.
		 */
		public void bindContent(final Item item, CompositeSubscription disposables) {
			super.setItem(item);

			//reset loading show
			if (loadSubscription != null) {
				// CompositeSubscription.remove also unsubscribes, so a lookup still running for
				// the previous item is cancelled.
				disposables.remove(loadSubscription);
				loadSubscription = null;
			}
			switch (this.viewType) {
			case 4:
			case 5:
				// defer delays the ShowDao lookup until subscription, so it runs on the io
				// scheduler instead of the binding thread.
				loadSubscription = Observable.defer(new Func0<Observable<CpmShow>>() {
					public Observable<CpmShow> loadShow() {
						return Observable.just(new ShowDao(itemView.getContext()).findShow(((ContentItem) ExploreItemHolder.this.item).getShowGuid()));
					}

					@Override
					public Observable<CpmShow> call() {
						return loadShow();
					}
				}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new UnsubscribeSubscriber<CpmShow>() {
							@Override
							public void onNext(CpmShow show) {
								// the holder may have been rebound while the show was loading
								String showId = ((ContentItem) ExploreItemHolder.this.item).getShowGuid();
								// Binds only if the loaded show matches the holder's current item.
								// For example, if the holder moves from an item of show A to one
								// of show B while A is loading, A's result is dropped.
								if (showId != null && showId.equals(show.guid)) {
									PlayerBinder.bindShow((BaseCellView) itemView, show, ((Playable) item).getDisplayTitle());
								}
							}
						});
				// Only types 4, 5 and 6 break out to the final add step; type 6 binds its story
				// synchronously and leaves loadSubscription null.
				break;
			case 6:
				CpmStory story = ((Playable) item).getStory();
				PlayerBinder.bindStoryWithTitle((BaseCellView) itemView, story, story.displayTitle);
				break;
			case 9:
				PlayerBinder.bindPlaylist((BaseCellView) itemView, (CpmPlaylist) item);
				// Types 7, 8 and 9 bind synchronously from the item itself and return, since they
				// start no lookup.
				return;
			case 8:
				PlayerBinder.bindTopic((BaseCellView) itemView, (CpmTopic) item);
				return;
			case 7:
				PlayerBinder.bindShow((BaseCellView) itemView, (CpmShow) item, ((CpmShow) item).teaser);
				return;
			default:
				throw new IllegalStateException("ExploreListAdapter invalid ViewType " + viewType);
			}
			//add any new subscriptions
			if (this.loadSubscription != null) {
				disposables.add(loadSubscription);
			}
		}
	}

}
