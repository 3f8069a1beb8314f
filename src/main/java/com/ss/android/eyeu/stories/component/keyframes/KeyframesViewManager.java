package com.ss.android.eyeu.stories.component.keyframes;

import android.view.View;
import android.widget.ImageView;

import com.facebook.keyframes.KeyframesDrawable;
import com.facebook.keyframes.KeyframesDrawableBuilder;
import com.facebook.keyframes.deserializers.KFImageDeserializer;
import com.facebook.keyframes.model.KFImage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Exposes an ImageView playing a Keyframes animation to JS as "KeyframesView". src sets the
 * drawable of the view it is set on, and commands act on the drawable of the view they name.
 */
public class KeyframesViewManager extends SimpleViewManager<ImageView> {

  public static final String REACT_CLASS = "KeyframesView";
  public static final int COMMAND_START_ANIMATE = 1;
  public static final int COMMAND_STOP_ANIMATE = 2;
  public static final int COMMAND_RESUME_ANIMATE = 3;

  private ReactContext context;
  private KeyframesDrawable kfDrawable = null;
  private KFImage mKFImage = null;
  private ImageView mImageView = null;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Nullable
  @Override
  public Map<String, Integer> getCommandsMap() {
    return MapBuilder.of(
      "start", COMMAND_START_ANIMATE,
      "stop", COMMAND_STOP_ANIMATE,
      "resume", COMMAND_RESUME_ANIMATE
    );
  }

  @Override
  public void receiveCommand(ImageView view, int commandId, @Nullable ReadableArray args) {
    super.receiveCommand(view, commandId, args);
    KeyframesDrawable kfDrawable = view.getDrawable() instanceof KeyframesDrawable ? (KeyframesDrawable) view.getDrawable() : null;
    switch (commandId) {
      case COMMAND_START_ANIMATE:
        // Commands that arrive before src is set are ignored, because kfDrawable is still null.
        if(kfDrawable != null){
          kfDrawable.startAnimation();
        }
        break;

      case COMMAND_STOP_ANIMATE:
        if(kfDrawable != null){
          // Lets the current loop run to its end instead of stopping at once.
          kfDrawable.stopAnimationAtLoopEnd();
        }
        break;

      case COMMAND_RESUME_ANIMATE:
        if(kfDrawable != null){
          // Resume does the same as start.
          kfDrawable.startAnimation();
        }
        break;

      default:
        throw new IllegalArgumentException(String.format(
          "Unsupported command %d received by %s.",
          commandId,
          getClass().getSimpleName()
        ));
    }

  }

  @Override
  protected ImageView createViewInstance(ThemedReactContext context) {
    mImageView = new ImageView(context);
    mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    mImageView.setImageAlpha(0); // 初始时不显示
    return mImageView;
  }

  private KFImage getSampleImage(ReadableMap src) {
    KFImage kfImage = null;
    if (src != null) {
      // src.toString() is expected to look like "{ NativeMap: <json>}". The two regexes strip the
      // prefix and the last brace, so "{ NativeMap: {"x":1}}" becomes "{"x":1}".
      String jsonStr = src.toString().replaceAll("^\\{ NativeMap: ", "").replaceAll("\\}$", "");
      InputStream inputStream = new ByteArrayInputStream(jsonStr.getBytes());
      try {
        // If parsing fails (bad JSON, or a value the image cannot take or lacks), the stack trace
        // is printed and null is returned.
        kfImage = KFImageDeserializer.deserialize(inputStream);
      } catch (IOException | RuntimeException e) {
        e.printStackTrace();
      } finally {
        if(inputStream != null)
          try {
            inputStream.close();
          } catch (IOException e) { }
      }
    }
    return kfImage;
  }

  private void setSrc(ReadableMap src, ImageView view) {
    // A null or unparsable src gives no image, and the view is left without a drawable.
    mKFImage = getSampleImage(src);
    kfDrawable = mKFImage == null ? null : new KeyframesDrawableBuilder()
      .withImage(mKFImage)
      .withMaxFrameRate(60)
      .withExperimentalFeatures()
      .build();

    // The drawable goes to the view passed to the prop setter.
    view.setImageDrawable(kfDrawable);

  }

  @ReactProp(name="src")
  public void setSrc(ImageView view, @Nullable ReadableMap src) {
    setSrc(src, view);
  }

}
