/*
 * Stand-in for the host's date-time picker (com.sf.framework.util.ui.controlsfx.datetime.DateTimePicker),
 * used in the module's views.
 */
package com.sf.framework.util.ui.controlsfx.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.DatePicker;
import javafx.util.StringConverter;

/**
 * A date picker whose value is a Date with a time of day. The day comes from the calendar or the
 * text; the time from the text ("yyyy-MM-dd HH:mm:ss"), else it stays as it was. With a date-only
 * format (FXUtil.initNoHMMDateTimePicker) a picked or typed day is that day at 00:00.
 */
public class DateTimePicker extends DatePicker {

	private final ObjectProperty<Date> selectedDate = new SimpleObjectProperty<>();

	private String format = "yyyy-MM-dd HH:mm:ss";

	public DateTimePicker() {
		setConverter(new StringConverter<LocalDate>() {
			@Override
			public String toString(LocalDate day) {
				return day == null ? "" : new SimpleDateFormat(format).format(atTime(day));
			}

			@Override
			public LocalDate fromString(String text) {
				if (text == null || text.trim().isEmpty()) {
					return null;
				}
				try {
					Date date = new SimpleDateFormat(format).parse(text.trim());
					selectedDate.set(date);
					return toDay(date);
				} catch (ParseException e) {
					return getValue();
				}
			}
		});
		valueProperty().addListener((o, old, day) -> selectedDate.set(day == null ? null : atTime(day)));
	}

	/** The chosen date and time, or null. */
	public Date getSelectedDate() {
		return selectedDate.get();
	}

	/** Shows date (its day and time). */
	public void setSelectedDate(Date date) {
		selectedDate.set(date);
		setValue(date == null ? null : toDay(date));
		selectedDate.set(date);
		getEditor().setText(getConverter().toString(getValue()));
	}

	/** The text format (SimpleDateFormat pattern) of the date. */
	public void setFormat(String format) {
		this.format = format;
		getEditor().setText(getConverter().toString(getValue()));
	}

	/** day at the time of day of the current date (midnight if none, or with a date-only format). */
	private Date atTime(LocalDate day) {
		Date current = format.contains("H") ? selectedDate.get() : null;
		LocalTime time = current == null ? LocalTime.MIDNIGHT
				: LocalDateTime.ofInstant(current.toInstant(), ZoneId.systemDefault()).toLocalTime();
		return Date.from(day.atTime(time).atZone(ZoneId.systemDefault()).toInstant());
	}

	private static LocalDate toDay(Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
