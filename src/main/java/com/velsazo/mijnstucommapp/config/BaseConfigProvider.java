package com.velsazo.mijnstucommapp.config;

import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.mijnstucommapp.models.config.EmptyModule;

/**
 * Base of the ConfigProvider* classes: each reads the settings of one config.json module
 * (moduleName()). "WithVisibilityCheck" means a module that is absent or not visible gives ""
 * or the default.
 */
public abstract class BaseConfigProvider {

	private final ConfigHandler configHandler;

	/**
	 * A null handler means the current ConfigHandler.getInstance().
	 */
	public BaseConfigProvider(ConfigHandler configHandler) {
		this.configHandler = configHandler != null ? configHandler : ConfigHandler.getInstance();
	}

	public BaseConfigProvider() {
		this(null);
	}

	public abstract String moduleName();

	public String getBaseConfigTag() {
		return getClass().getSimpleName();
	}

	/**
	 * EmptyModule when there is no config or the config lacks the module.
	 */
	public ConfigModule getModule() {
		ConfigModule module = configHandler != null ? configHandler.getModule(moduleName()) : null;
		return module != null ? module : new EmptyModule();
	}

	public boolean isEnabled() {
		return getModule().isVisible();
	}

	public String getStringWithVisibilityCheck(String key) {
		ConfigModule module = getModule();
		return module.isVisible() ? module.setting(key) : "";
	}

	public boolean getBooleanWithVisibilityCheck(String key) {
		return getBooleanWithVisibilityCheck(key, false);
	}

	/**
	 * Accepts JSON booleans and the texts "true"/"false" (any case).
	 */
	public boolean getBooleanWithVisibilityCheck(String key, boolean defaultValue) {
		String value = getStringWithVisibilityCheck(key);
		return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}
}
