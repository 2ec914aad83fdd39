/*
 * An empty class with no members or behavior.
 */
package cn.com.obdarix.openchinese.views;

public class OMDownloadItemView {

}
