/*
 * Shows the current operator's captcha enlarged, together with a copy of its answer field, so the
 * user can read it and type the answer. Each edit is written straight into
 * DATA.CurrentOperator.answerField. OK just closes the screen and keeps the typed answer, while
 * Back restores the text the field held when the screen opened. It needs a current operator with
 * an answer field, plus the bitmap in the "image" extra that Logic's captcha click supplies.
 */
package ru.obvelin.pa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageZoomerActivity extends Activity implements View.OnClickListener, TextWatcher {
	
	private EditText	textField;
	private String startText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zoomer);
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout imageLayout = (LinearLayout) findViewById(R.id.zoomer_imageLayout);
		Button butOK = (Button) findViewById(R.id.zoomer_buttonOK);
		textField = (EditText) findViewById(R.id.zoomer_text);
		butOK.setOnClickListener(this);
		
		Bitmap img = getIntent().getExtras().getParcelable("image");
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// изменение размеров картинки сохраняя пропорции
		int width = (int) (dm.widthPixels * 0.92);
		// Height keeps the aspect ratio. A 200x80 image on a 720-pixel-wide screen gets width 662
		// and height 80*662/200 = 264 after integer division.
		int height = (img.getHeight() * width) / img.getWidth();

		// закидываем в имадж наш битмап
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(img);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

		imageLayout.addView(imageView, params);
		// Gravity, input type and starting text are copied from the operator's answer field so
		// that both fields accept the same input.
		textField.setGravity(DATA.CurrentOperator.answerField.getGravity());
		textField.setMaxLines(1);
		textField.setInputType(DATA.CurrentOperator.answerField.getInputType());
		startText=DATA.CurrentOperator.answerField.getText().toString();
		textField.setText(startText);
		// The watcher is attached after setText, so the initial text is not written back into the
		// answer field.
		textField.addTextChangedListener(this);

	}
	
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		DATA.CurrentOperator.answerField.setText(s);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back discards edits made here by restoring the text saved in onCreate.
		DATA.CurrentOperator.answerField.setText(startText);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(DATA.SCREEN_ORIENTATION);
	}
}
