/*
 * Shows events in list_row rows with the name as title and "place, start date" as text, for
 * example "Plaza, Friday", plus the event url as picture. Its search matches the event name,
 * ignoring case.
 */
package com.appdupe.flamer.adapter;

import android.content.Context;
import android.view.View;

import com.appdupe.flamer.pojo.EventData;
import com.beldadex.R;

import java.util.List;

public class EventAdapter extends RowAdapter<EventData> {

	public EventAdapter(Context context, List<EventData> events) {
		super(context, events, R.layout.list_row);
	}

	@Override
	protected void bind(View row, EventData event) {
		show(row, event.getEventName(), event.getEventPlace() + ", " + event.getEventStartdate(),
				event.getEventUrl());
	}

	@Override
	protected boolean keep(EventData event, String text) {
		return nameHas(event.getEventName(), text);
	}
}
