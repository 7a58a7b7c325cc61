/*
 * Subclasses supply only getText; both the closed spinner and its drop-down list go through bind,
 * which inflates the given layout when no view is offered for reuse and sets the item's text as
 * HTML.
 */
package com.it.taxi40.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.it.taxi40.R;

import java.util.List;

/** Spinner adapter showing one text per item: the closed spinner in the caller's layout (textView_spinner), the list in text_layout (listtv). */
abstract class SpinnerTextAdapter<T> extends ArrayAdapter<T> {
	private int resource;

	SpinnerTextAdapter(Context context, int resource, List<T> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	abstract String getText(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, resource, R.id.textView_spinner);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down always uses text_layout, whatever layout the subclass passed to the
		// constructor.
		return bind(position, convertView, parent, R.layout.text_layout, R.id.listtv);
	}

	/**
	 * textId must name a TextView inside layout, or the cast fails.
	 */
	private View bind(int position, View view, ViewGroup parent, int layout, int textId) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		((TextView) view.findViewById(textId)).setText(Html.fromHtml(getText(getItem(position))));
		return view;
	}
}
