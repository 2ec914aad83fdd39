/*
 * Declares a class with no fields or methods.
 */
package cn.com.obdarix.openchinese.views.adapter;

public class OBDownLoadingAdapter {

}
