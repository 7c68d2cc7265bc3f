/*
 * Keeps a lazily built singleton registry of channel objects. The first getInstance call builds
 * channelMap by instantiating each class named in CHANNELS through reflection and drops any class
 * that cannot be loaded or built. Callers then set channels up with initExistChannel or a
 * channelInit overload, and look them up by name directly or through the sub-channel lists the
 * channels report. handleActivityResult passes results to the channels until one claims them.
 */
package com.dorsario.social.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.common.MapBuilder;
import com.dorsario.social.base.model.TerminusSocialChannelInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TerminusSocialManager {
  /**
   * volatile makes double-checked locking work: other threads never see a reference to a partly
   * built manager.
   */
  private static volatile TerminusSocialManager manager;
  /**
   * Keyed by channel name. HashMap iteration order is unspecified, and that order decides which
   * channel is asked first in handleActivityResult and which one wins a sub-channel match.
   */
  private Map<String, ITerminusSocialChannel> channelMap;


  private TerminusSocialManager() {
    createChannels();
  }

  public static TerminusSocialManager getInstance() {
    if (manager == null) {
      synchronized (TerminusSocialManager.class) {
        if (manager == null) {
          manager = new TerminusSocialManager();
        }
      }
    }
    return manager;
  }

  // 根据写死的 CHANNELS 创建渠道
  private void createChannels() {
    channelMap = MapBuilder.newHashMap();

    Set<Map.Entry<String, String>> set = TerminusSocialConstants.CHANNELS.entrySet();
    for (Map.Entry<String, String> entry : set) {
      String mobCommonChannel = entry.getKey();
      String className = entry.getValue();
      if (channelMap.containsKey(mobCommonChannel)) {

      } else {
        ITerminusSocialChannel channel = createChannelByClassName(className);
        if (channel != null) {
          channelMap.put(mobCommonChannel, channel);
        }
      }
    }
  }


  // 通过反射创建渠道, 类不存在时返回 null
  private ITerminusSocialChannel createChannelByClassName(String className) {
    ITerminusSocialChannel socialChannel = null;
    try {
      // Catching Throwable turns a missing class, a missing no-arg constructor, an exception in
      // the constructor, or a linkage error into a null result, so a channel module that is not
      // present just drops out.
      Class<?> clazz = Class.forName(className);
      Constructor<?> c = clazz.getConstructor();
      Object object = c.newInstance();

      // A class that does not implement the channel interface also gives null.
      if (object instanceof ITerminusSocialChannel) {
        socialChannel = (ITerminusSocialChannel) object;
      }

    } catch (Throwable e) {
    }
    return socialChannel;
  }


  // 为每个 Channel 添加 Context
  public void initExistChannel(Context context) {
    if (channelMap == null) {
      return;
    }

    for (Map.Entry<String, ITerminusSocialChannel> entry : channelMap.entrySet()) {
      ITerminusSocialChannel channel = entry.getValue();
      // Each channel gets the context-only init; for Alipay that reads its app id and state from
      // resources.
      channel.channelInit(context);
    }
  }

  public ITerminusSocialChannel getChannelByName(String channelName) {
    ITerminusSocialChannel channel;
    // A null or empty name returns null without searching.
    if (TextUtils.isEmpty(channelName)) {
      return null;
    }

    // 匹配 MobCommonChannel 渠道名称
    if (channelMap.containsKey(channelName)) {
      channel = channelMap.get(channelName);
      return channel;
    }

    // 匹配 MobSubChannel 渠道名称
    String name = getChannelBySubChannelName(channelName);
    if (name != null && channelMap.containsKey(name)) {
      channel = channelMap.get(name);
      return channel;
    } else {
      return null;
    }
  }

  public String getChannelBySubChannelName(String subChannelName) {
    Set<Map.Entry<String, ITerminusSocialChannel>> set = channelMap.entrySet();
    for (Map.Entry<String, ITerminusSocialChannel> entry : set) {
      String name = entry.getKey();
      ITerminusSocialChannel channel = entry.getValue();
      // Asks every channel for fresh info on each lookup and returns the first match in map order;
      // getSubChannel must not return null, or indexOf throws.
      TerminusSocialChannelInfo info = channel.getChannelInfo();
      if (info == null) {
        continue;
      }
      if (!info.getSubChannel().isEmpty()) {
        int index = info.getSubChannel().indexOf(subChannelName);
        if (index != -1) {
          return name;
        }
      }
    }
    return null;
  }

  public List<ITerminusSocialChannel> getAllChannel() {
    // Returns a new list on each call, in map iteration order.
    List<ITerminusSocialChannel> list = new ArrayList<>();
    for (Map.Entry<String, ITerminusSocialChannel> entry : channelMap.entrySet()) {
      list.add(entry.getValue());
    }
    return list;
  }

  public List<TerminusSocialChannelInfo> getChannelInfo() {
    List<TerminusSocialChannelInfo> infoList = new ArrayList<>();
    for (Map.Entry<String, ITerminusSocialChannel> entry : channelMap.entrySet()) {
      ITerminusSocialChannel entryChannel = entry.getValue();
      infoList.add(entryChannel.getChannelInfo());
    }
    return infoList;
  }

  public void channelInit(Context context, String channel) {
    // A null context is ignored here and in the next two overloads, so no channel is touched.
    if (context == null) {
      return;
    }
    ITerminusSocialChannel channelObj = getChannelByName(channel);
    if (channelObj != null) {
      channelObj.channelInit(context);
    }
  }

  public void channelInit(Context context, String channel, String appKey, String secret) {
    if (context == null) {
      return;
    }
    ITerminusSocialChannel channelObj = getChannelByName(channel);
    if (channelObj != null) {
      channelObj.channelInit(context, appKey, secret);
    }
  }

  public void channelInit(Context context, String channel, String appKey, String appSecret, String redirectUrl) {
    if (context == null) {
      return;
    }
    ITerminusSocialChannel channelObj = getChannelByName(channel);
    if (channelObj != null) {
      // redirectUrl becomes the channel's fourth argument, which the Alipay channel stores as its
      // state.
      channelObj.channelInit(context, appKey, appSecret, redirectUrl);
    }
  }

  public void channelInit(Context context, String channel, HashMap<String, String> args) {
    ITerminusSocialChannel channelObj = getChannelByName(channel);
    if (channelObj != null) {
      // Each channel reads its own keys from args; Alipay reads appKey, secret and state.
      channelObj.channelInit(context, args);
    }
  }

  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    for (Map.Entry<String, ITerminusSocialChannel> entry : channelMap.entrySet()) {
      ITerminusSocialChannel channel = entry.getValue();
      // Stops at the first channel that returns true; a result no channel claims is dropped.
      boolean isOk = channel.handleActivityResult(requestCode, resultCode, data);
      if (isOk) {
        break;
      }
    }
  }
}
