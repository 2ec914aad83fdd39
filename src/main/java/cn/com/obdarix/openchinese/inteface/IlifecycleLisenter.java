/*
 * Five parameterless hooks named after the create, resume, pause, stop and destroy lifecycle
 * stages.
 */
package cn.com.obdarix.openchinese.inteface;

public interface IlifecycleLisenter {

		public void onResume();

		public void onPause();

		public void onStop();

		public void onDestory();
		
		public void onCreate();
}
