/*
 * Registers the chat input panel with React Native as "RCTMessageInput". Each created panel
 * reports keyboard and emoji panel toggles to JS as "frameChange" device events carrying height
 * and open. It sends submitted text as "sendText". Of the JS commands, "keyboardDown" hides the
 * panel and the keyboard, and "keyboardUp" is accepted but does nothing. The placeHolder prop sets
 * the input hint.
 */
package com.ss.android.eyeu.stories.component.chatinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ss.android.chat.ui.widget.SendMessageBar;

import java.util.Map;

import javax.annotation.Nullable;

public class ChatInputManager extends ViewGroupManager<ChatInputPanel2> {

  public static final String REACT_CLASS = "RCTMessageInput";
  public static final int COMMAND_KEYBOARD_DOWN = 1;
  public static final int COMMAND_KEYBOARD_UP = 2;
  /**
   * Overwritten by each createViewInstance, so the event emitters of every panel use the context
   * of the most recently created one.
   */
  private ReactContext mReactContext;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected ChatInputPanel2 createViewInstance(ThemedReactContext reactContext) {
    mReactContext = reactContext;
    // The panel is built from the current activity rather than from the themed context passed in.
    ChatInputPanel2 panel = new ChatInputPanel2(reactContext.getCurrentActivity());
    panel.setKeyboardToggleListener(new ChatInputPanel2.KeyboardToggleListener() {
      @Override
      public void onKeyboardToggle(boolean isOpening, int height) {
        WritableMap eventMap = Arguments.createMap();
        eventMap.putInt("height", height);
        eventMap.putBoolean("open", isOpening);
        mReactContext.getJSModule(
          DeviceEventManagerModule.RCTDeviceEventEmitter.class
        ).emit("frameChange", eventMap);
      }
    });

    panel.setActionListener(new SendMessageBar.SendActionListener() {
      @Override
      public void onVideoClick() {
      }

      @Override
      public void onSendClick(String message) {
        // A null message is sent as an empty string, so the JS listener receives a string.
        if(message == null) message = "";
        mReactContext.getJSModule(
          DeviceEventManagerModule.RCTDeviceEventEmitter.class
        ).emit("sendText",message);

      }
    });

    return panel;
  }

  @Nullable
  @Override
  public Map<String, Integer> getCommandsMap() {
    // These names are what JS dispatches. Their ids must match the cases in receiveCommand.
    return MapBuilder.of(
      "keyboardDown", COMMAND_KEYBOARD_DOWN,
      "keyboardUp", COMMAND_KEYBOARD_UP
    );
  }

  @Override
  public void receiveCommand(ChatInputPanel2 root, int commandId, @Nullable ReadableArray args) {
    super.receiveCommand(root, commandId, args);
    switch (commandId) {
      case COMMAND_KEYBOARD_DOWN:
        root.hidePanel();
        break;

      case COMMAND_KEYBOARD_UP:
        break;

      default:
        // Any id other than the two mapped commands throws instead of being ignored.
        throw new IllegalArgumentException(String.format(
          "Unsupported command %d received by %s.",
          commandId,
          getClass().getSimpleName()
        ));
    }

  }

  @ReactProp(name = "placeHolder")
  public void setInputHint(ChatInputPanel2 view, String hint) {
    view.setInputHint(hint);
  }

}
