// Mozilla User Preferences

user_pref("browser.startup.homepage_override.mstone", "128.0");
user_pref("network.proxy.type", 0);
