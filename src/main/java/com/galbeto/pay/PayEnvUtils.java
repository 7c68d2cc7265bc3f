package com.galbeto.pay;

/**
 * The payment environment the channels use; ONLINE until PayManager.init is told "sandbox".
 */
public class PayEnvUtils {
  public enum EnvEnum {
    ONLINE,
    SANDBOX
  }

  private static EnvEnum env = EnvEnum.ONLINE;

  public static EnvEnum getEnv() {
    return env;
  }

  static void setEnv(EnvEnum newEnv) {
    env = newEnv;
  }
}
