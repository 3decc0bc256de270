package com.zenlano.interfaces;

/**
 * The screen that reports the progress of an application update (Valet).
 */
public interface IValetPresenter extends IBasePresenter
{
	/**
	 * @param percentage
	 *            0 to 100.
	 */
	public void updateProgress(int percentage);

	/**
	 * Text shown alongside the progress percentage.
	 */
	public void updateText(String text);

	public void showMessageBox(String message, IBaseView.IconType icon);
}
