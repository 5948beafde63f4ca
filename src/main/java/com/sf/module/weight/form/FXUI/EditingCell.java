package com.sf.module.weight.form.FXUI;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Editable table cell: shows its value as text and, while editing, the text field given to it.
 * Enter or leaving the field commits {@link #getValue()}, Escape cancels; a text that
 * {@link #getValue()} cannot turn into a value cancels as well.
 */
public abstract class EditingCell<S, T> extends TableCell<S, T> {

	private final TextField editor;

	public EditingCell(TextField editor) {
		this.editor = editor;
		editor.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.ENTER) {
				commit();
			} else if (e.getCode() == KeyCode.ESCAPE) {
				cancelEdit();
			}
		});
		editor.focusedProperty().addListener((observable, oldValue, focused) -> {
			if (!focused) {
				commit();
			}
		});
	}

	/**
	 * The value that the editor's text stands for.
	 */
	public abstract T getValue();

	private void commit() {
		if (!isEditing()) {
			return;
		}
		try {
			commitEdit(getValue());
		} catch (NumberFormatException e) {
			cancelEdit();
		}
	}

	@Override
	public void startEdit() {
		super.startEdit();
		if (isEditing()) {
			editor.setText(itemText());
			setText(null);
			setGraphic(editor);
			editor.requestFocus();
			editor.selectAll();
		}
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(itemText());
		setGraphic(null);
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (isEditing()) {
			editor.setText(itemText());
			setText(null);
			setGraphic(editor);
		} else {
			setText(itemText());
			setGraphic(null);
		}
	}

	private String itemText() {
		return getItem() == null ? "" : getItem().toString();
	}
}
