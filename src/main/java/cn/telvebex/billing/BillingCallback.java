package cn.telvebex.billing;

/**
 * 计费结果回调
 */
public interface BillingCallback
{
}
