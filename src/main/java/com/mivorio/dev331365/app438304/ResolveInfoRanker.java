package com.mivorio.dev331365.app438304;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListsListener that ranks a list of resolved activities by the weights of the
 * usage entries, the most recent entries weighing most. The list is sorted in
 * place.
 */
final class ResolveInfoRanker implements ListsListener {
	final ActivityHistory history;
	private final Map itemsByPackage;

	ResolveInfoRanker(final ActivityHistory history) {
		this.history = history;
		this.itemsByPackage = new HashMap();
	}

	@Override
	public final void onLists(final List items, final List entries) {
		final Map map = this.itemsByPackage;
		// The map is reused between calls and cleared so old packages do not match.
		map.clear();

		int i, c;
		for (i = 0, c = items.size(); i < c; i ++) {
			final WeightedResolveInfo item = (WeightedResolveInfo) items.get(i);
			item.weight = 0.0f;
			// Keyed by package name; items sharing a package leave only the last one in the map.
			map.put(item.resolveInfo.activityInfo.packageName, item);
		}

		// Walk from the newest entry; each older entry counts 5% less
		float totalWeight = 1.00f;
		for (i = entries.size() - 1; i >= 0; i --) {
			final UsageEntry entry = (UsageEntry) entries.get(i);
			final WeightedResolveInfo item = (WeightedResolveInfo) map.get(entry.activity.getPackageName());
			if (item != null) {
				item.weight += totalWeight * entry.weight;
				totalWeight *= 0.95f;
			}
		}

		// Order comes from WeightedResolveInfo's compareTo; the list is sorted in place.
		Collections.sort(items);
	}
}
