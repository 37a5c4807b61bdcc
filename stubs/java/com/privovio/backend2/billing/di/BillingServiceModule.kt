// Stand-in for the maker's backend2 library (billingServiceModule): the app calls no billing service, so it is empty.
package com.privovio.backend2.billing.di

import org.koin.dsl.module

val billingServiceModule = module { }
