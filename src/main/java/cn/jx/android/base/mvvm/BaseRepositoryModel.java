package cn.jx.android.base.mvvm;

/**
 * Base of a view model's data source. The app's view models use it only as their type argument.
 */
public class BaseRepositoryModel {
}
