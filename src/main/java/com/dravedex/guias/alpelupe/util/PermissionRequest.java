/*
 * Holds one runtime permission's name, its request code, the string resource ids used in its
 * prompts, whether refusing it should lead to an exit prompt, and a mutable handled flag. Every
 * field except handled is set once in the constructor; handled starts false and PermissionManager
 * sets it when the settings dialog is answered.
 */
package com.dravedex.guias.alpelupe.util;

public class PermissionRequest
{
	private String permission;
	private boolean handled;
	private int titleRes;
	private int messageRes;
	private int settingsMessageRes;
	private boolean exitPromptNeeded;
	private int requestCode;
	
	public PermissionRequest(int requestCode, String permission, int titleRes, int messageRes, int settingsMessageRes, boolean exitPromptNeeded)
	{
		this.permission = permission;
		this.titleRes = titleRes;
		this.exitPromptNeeded = exitPromptNeeded;
		this.settingsMessageRes = settingsMessageRes;
		this.requestCode = requestCode;
		this.messageRes = messageRes;
		this.handled = false; // By default
	}
	
	public int getMessageRes()
	{
		return messageRes;
	}
	
	public int getTitleRes()
	{
		return titleRes;
	}
	
	public String getPermission()
	{
		return permission;
	}
	
	public int getRequestCode()
	{
		return requestCode;
	}
	
	public int getSettingsMessageRes()
	{
		return settingsMessageRes;
	}
	
	public boolean getHandled()
	{
		return handled;
	}
	
	public boolean getExitPromptNeeded()
	{
		return exitPromptNeeded;
	}
	
	public void setHandled(boolean newValue)
	{
		this.handled = newValue;
	}
	
}
